/*
 * Drives a GL camera preview and photo pipeline that takes its commands from the mailbox queue
 * named by crname. GLInit starts the Shell, registers a receiver whose ring only requests an
 * update, registers the preview modes and selects "common". deal_mail drains the queue from
 * GLResume, from GLUpdate once mailbox_ready is set, and at the start of every GLDraw. Messages
 * switch modes, resize the external texture, set mode parameters and run photos through TakePhoto.
 * GLDraw updates external textures, draws the current mode, hands any pending snap pack its
 * texture and wakes its waiter, then draws the scene unless ClearBlack skips one frame.
 */
package com.ft;

import android.content.Context;
import android.opengl.GLES20;

import com.sc.ES2BackGround;
import com.sc.PointerPack;
import com.sc.Shell;
import com.sc.math.sRectR;
import com.sc.math.sSizeI;
import com.sc.obj.oFBO;
import com.sc.obj.oScene;
import com.sc.obj.oTexture;
import com.sc.util.BcCoder;
import com.sc.util.FPSHelper;
import com.sc.util.GLFunc;
import com.sc.util.utGL;
import com.sc.util.utLog;
import com.sc.util.utMail;
import com.sc.util.utQuery;

public class CameraRenderBK extends ES2BackGround.ES2Render {

	public static final boolean needAnimate = true;
	/**
	 * Queue name used both to register the receiver and to pop messages, so the two must stay
	 * equal.
	 */
	public static final String crname="prnd";
	final int LOGMASK=0x200;
	public Shell sl = new Shell(null);
	
	boolean needRebuildCameraTxu = true;
	PreviewMng mPrv;
	@Override
	public void GLDestroy() {
		utLog.e(LOGMASK, "GLDestroy");
		// Removes the receiver registered in GLInit, with the same name and plug, before the Shell
		// exits.
		sl.ppack.mailbox.RemoveReceiver(crname, mailplug, null);
		sl.Exit();
	}

	boolean mailbox_ready=false;
	utMail.iMsgPlug mailplug = new utMail.iMsgPlug(){
		@Override
		public void ring(utMail m) {
			// A ring can arrive before mGLCtx exists; the message stays queued and is popped by a
			// later deal_mail.
			if (mGLCtx == null)
				return;
			mGLCtx.RequestUpdate();
		}
	};
	@Override
	public void GLInit(Context c,utMail mail) {
		utLog.e(LOGMASK,"GLInit");
		sl.Init(c,mail);
		mail.RegisterReceiver(crname, mailplug, null, 0);
		mPrv=new PreviewMng(sl);
		mPrv.RegisterPM(new PMcommon());
		// Of the registered modes, only thinface gets onRegister called here.
		mPrv.RegisterPM(new PMThinface()).onRegister();
		mPrv.RegisterPM(new PMBlurRing());
		mPrv.RegisterPM(new PMUpperBody());
		mPrv.RegisterPM(new PMLovely());
		mPrv.RegisterPM(new PMTest());
		
		mPrv.SwitchTo("common");
		oScene.SceneProperties mSceneDefine = new oScene.SceneProperties();
		mSceneDefine.FlipY = false;
		
		mPhoto=new TakePhoto(sl,mPrv);
	}

	@Override
	public void GLResize(int width, int height) {
		sl.ResizeScreen(width, height, null);
		sRectR screen_clip = new sRectR(0,0,width,height);
	}
	float[] aimtemp={0,0,0,0};
	int ScreenRestCount=0;float coverAlpha=0;
	@Override
	public void GLResume() {
		// SnapMethod 2 arms repeat80Snap, so the next photo first gets one RunEmpty pass.
		if (CameraParam.ConfigBag.SnapMethod == 2){
			repeat80Snap=true;
		}
		ScreenRestCount=00;
		utLog.e(LOGMASK,"GLResume");
		sl.GetPaintMng().CallCustomDraw(1, null, null);

		if (needRebuildCameraTxu){
			needRebuildCameraTxu = false;
		}
		sl.GetResMng().ExternalTxuRebuildAll();
		
		utGL.SetBlend(1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		// Drains messages queued during the pause before mailbox_ready lets GLUpdate drain too.
		deal_mail();
		mailbox_ready=true;
	}
	 
	
	@Override
	public void GLPause() {
		mailbox_ready=false;
		utLog.e(LOGMASK,"GLPause");
		sl.GetResMng().ExternalTxuReleaseAll();
		// Consumed either by GLResume or by the first preview-size message (case 1).
		needRebuildCameraTxu = true;
	}
	 
	@Override
	public int GLUpdate() {if (mailbox_ready ){deal_mail();}return 0;
	}
	 
	void deal_mail(){
		// Pops until the queue is empty, so one call handles every pending message.
		for(;;){
			utMail.dcMsg dmsg = sl.Mail().Pop(crname);
			if (dmsg == null)break;
			switch(dmsg.iwhat){
			case 30:
				utLog.e(1,"get face--array");
				break;
			case 19:{
				// encoded photo: decode, process, re-encode and hand the result to the holder
				byte[] pa = (byte[])dmsg.bag[0];
				TakePhoto.PhotoPack ppack=new TakePhoto.PhotoPack();
				utLog.w(1,"takephoto nw : will-decode");
				
				// decode options; slots 1 and 3 receive the output width and height
				int[] bitmapSize = new int[] { 
						81, 0, 
						83, 0, 
						3, 1, 
						80, 5, 
						10, 0, 
						4, 0
				};
				// The fallback array has four entries because indexes 2 and 3 are read below, so the
				// query result must carry at least four values.
				int[] baseInfo = BcCoder.QueryBInt(pa,"base",new int[]{0,0,0,0});
				int PREFFERED_OUTPUT_WIDTH = utQuery.max_txu_size;
				
				// Fits the decode inside the texture limit while keeping aspect; with a limit of
				// 4096, a 6000x4000 photo has ratio 1.5, so it becomes 4096x2730.
				if( baseInfo[2] <= PREFFERED_OUTPUT_WIDTH 
					&&	baseInfo[3] <= PREFFERED_OUTPUT_WIDTH ){
					bitmapSize[1] = baseInfo[2];
					bitmapSize[3] = baseInfo[3];
				}
				else {
					float dw = baseInfo[2];
					float dh = baseInfo[3];
					float tempwhr2 = dw/dh;
					
					// Portrait case: with a limit of 2048, a 3000x4000 photo has ratio 0.75, so
					// height is 2048 and width is 1536.
					if(tempwhr2 < 1.0){
						bitmapSize[3] = PREFFERED_OUTPUT_WIDTH;
						bitmapSize[1] = (int)(tempwhr2 * PREFFERED_OUTPUT_WIDTH);
					}
					else{
						bitmapSize[1] = PREFFERED_OUTPUT_WIDTH;
						bitmapSize[3] = (int)(PREFFERED_OUTPUT_WIDTH/tempwhr2);
					}
				}
				
				ppack.OriginImage=BcCoder.DecodeAA(pa, bitmapSize);
				utLog.w(1,"takephoto nw : end-decode");
				
				BcCoder.ExifPush(4, pa);
				
				GLFunc.BufferImageInfo.Get(ppack.OriginImage);
				
				ppack.cameraId=PMStatics.GetI("iCameraID")[2];
				ppack.ppack=sl.ppack;
				
				PMStatics.GetOrient();
				ppack.FilterisCommon=mPrv.GetCurrent().GetName().contentEquals("common");
				// The flag is cleared first, so RunEmpty runs once per arming.
				if (repeat80Snap){repeat80Snap = false;	mPhoto.RunEmpty(ppack);}
				
				// Face data goes to both thinface and the current mode before DealPhoto reads it.
				mPrv.findmode("thinface").face3 = mPrv.GetCurrent().face3 = mPrv.datapack.ff3fp1;
				mPhoto.DealPhoto(ppack);
				utLog.w(1,"takephoto nw: returned,will encode photo");
				// SnapMethod 2 compresses the decoded image; otherwise the image is dropped and
				// compressImage(null) runs only if DealPhoto left no result.
				if (CameraParam.ConfigBag.SnapMethod == 2){
					utLog.w(1,"takephoto nw: will encode-gbsnap");
					ppack.compressImage(ppack.OriginImage);
					utLog.w(1,"takephoto nw: will encode-use hardware");
				}
				else{
					ppack.OriginImage = null;
					if (ppack.compressResult == null){
						ppack.compressImage(null);
					}
				}
				utLog.w(1,"takephoto nw: encode-end "+ppack.compressResult.length);
				// The encoded bytes go to the "holder" queue as message 10.
				sl.ppack.mailbox.Post("holder", new utMail.dcMsg(10, ppack.compressResult, null));
			}break;
			case 6:{
				utLog.w(LOGMASK,"dmsg need photo");
				TakePhoto.PhotoPack ppack = (TakePhoto.PhotoPack)dmsg.bag[0];
				ppack.ppack=sl.ppack;
				
				PMStatics.GetOrient();
				ppack.FilterisCommon=mPrv.GetCurrent().GetName().contentEquals("common");
				if (repeat80Snap){repeat80Snap = false;	mPhoto.RunEmpty(ppack);}
				
				mPhoto.DealPhoto(ppack);
				
				// Wakes any thread waiting on this pack, then notifies the current mode's prvpack.
				synchronized(ppack){	ppack.notify();}
				mPrv.GetCurrent().prvpack.NotifyAll(true);

				// Makes the next GLDraw skip DrawScene once.
				ClearBlack=true;
				PMStatics.GetI("iPrvMode")[3]=1;
			}break;
			case 4:{
				int fmode = (Integer)dmsg.bag[0];
				// -1 is ignored and leaves the mode counters unchanged.
				if(fmode == -1 )break;
				int[] prvMode = PointerPack.dict.GetInt("iPrvMode");
				// Slot 0 counts accepted switches and slot 2 holds the requested mode.
				prvMode[0]++;
				prvMode[2]=fmode;
				// Mode 1 is thinface, 9 blur ring, 10 upperbody1, 12 lovely; every other value
				// falls back to "common".
				switch(fmode){
				case 1: mPrv.SwitchTo("thinface");break;
				case 2: 
				case 3:
				case 4:
				case 6:
					mPrv.SwitchTo("common");break;
				case 5:
					mPrv.SwitchTo("common");
				 	break;
				 case 9:
				 {
					 mPrv.SwitchTo(PMBlurRing.myname);
				 }
					break;
				case 10:{
					mPrv.SwitchTo("upperbody1");
				}
				break;
				case 12:{
					mPrv.SwitchTo("lovely");
				}
				break;
				default:
					mPrv.SwitchTo("common");
					break;
				}
				
				current_mode=fmode;
				utLog.w(LOGMASK,"dmsg fmode ="+fmode);
			}break;
			case 10:
			{
				String pass = (String)dmsg.bag[0];
				boolean showme =  (boolean) dmsg.bag[1] ;
				PreviewMng.PrvModeBase csbar= mPrv.GetCurrent();
				// Parameter id 4 when showme is true, 3 otherwise, with the path as value.
				csbar.SetParam(showme?4:3,pass);
				utLog.w(LOGMASK,"dmsg cutepath "+pass);
			}break;
			case 1:{
				int[] isize = (int[])dmsg.bag[0];
				int[] itemp = sl.Dict().GetInt("iPrvsize");
				// Slot 0 counts size messages; slots 2 and 3 keep width and height.
				itemp[0]++;
				if(itemp[2] != isize[0] 
					&& itemp[3] != isize[1]){
				}
				itemp[2]=isize[0];
				itemp[3]=isize[1];
				
				utLog.w(LOGMASK,String.format("dmsg prvsize =%d %d",isize[0],isize[1]));
				sl.GetResMng().GetExternalTxu(0).resize(new sSizeI(isize[0],isize[1]));
				mPrv.datapack.NotifyAll(true);
				// Rebuild happens only on the first size message after a pause, since the flag is
				// cleared here.
				if (needRebuildCameraTxu){
					needRebuildCameraTxu = false;
					sl.GetResMng().ExternalTxuRebuildAll();
				}
				mPrv.newPreviewSize = new sSizeI(isize[0],isize[1]);
				break;
			}
			default:
				break;
			}
			
		}
	}
	int current_mode=0;
	int switch_count=0;
	boolean dropprv=false;

	boolean ClearBlack=true;
	@Override
	public int GLDraw() {
		
		deal_mail();
		sl.DealMessage();
		sl.Update();
		if(TempSnapPack != null){
			// The pending snap pack is given to the current mode before it draws.
			mPrv.GetCurrent().snapPack = TempSnapPack;
		}
		int needDraw = sl.ppack.mResMng.ExternalTxuUpdateAll();
		
		// Above 1, alpha drops by 1 only on frames where bit 0 of needDraw is set; at or below 1
		// it drops 0.25 per frame down to 0, e.g. 2.5, 1.5, 0.5, 0.25, 0.
		if(coverAlpha > 0 ){
			if(coverAlpha > 1){
				if((needDraw & 1) != 0)coverAlpha-=1;
			}
			else{
				coverAlpha = Math.max(0, coverAlpha-0.25f);
			}
		}
		sl.GetPaintMng().CallCustomDraw(1, null, null);
		// Refreshed every frame so the mode draws with the newest face data.
		mPrv.GetCurrent().face3 = mPrv.datapack.ff3fp1;
		{
			
			int prvid = mPrv.DrawCurrent();
			
			// Texture 0 of the temp canvas the current mode drew into is the snap source.
			oTexture ot = sl.GetPaintMng().FindTempCanvas(prvid, false).GetTxu(0);

			if (TempSnapPack != null) {
				TempSnapPack.originTxu = ot;
				mPhoto.DealSnap(TempSnapPack);
				
				synchronized (TempSnapPack) {
					TempSnapPack.notify();
				}
				
				// Cleared after notifying, so each snap is handled once.
				TempSnapPack = null;
			}
		}
		oFBO.UseNone();
		Boolean needFaceRect = (Boolean) mPrv.GetCurrent().GetParam(3, null);
		// After a photo, one frame skips the scene draw and only resets the flag.
		if(ClearBlack){ClearBlack=false;}
		else{sl.DrawScene();}

		return 0;
	}

	@Override
	public void sendBindTexture(){
	}
	 
	@Override
	public void Message(int iwhat, Object bag) {

	}
	boolean repeat80Snap =false;
	
	int debugtxu=0;
	
	int facefoundcount=10;
	int facewidthreport=0;
	
	TakePhoto mPhoto;
	/**
	 * When non-null, GLDraw fills it from the drawn preview and then clears it.
	 */
	TakePhoto.PhotoPack TempSnapPack = null;

	int sleepCount = 0;
	
	FPSHelper fh = new FPSHelper();

	int screenwh[] = new int[]{256,256};
}
