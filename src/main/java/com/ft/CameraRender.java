/*
 * Runs the camera-preview GL callbacks. GLInit builds a scene with a preview quad, a cover quad, a
 * hidden low-power quad, an optional demo mark and four face-box outlines, registers the preview
 * modes and binds the scene to a render canvas. Each GLDraw first drains the "crender" mailbox
 * through deal_mail, which applies preview-size, camera, orientation, mode, layout and photo
 * messages. It then updates the external textures, fades the cover, draws the current preview
 * mode, positions the face boxes and advances the face-detection state machine in deal_face.
 * GLResume sets mailbox_ready and GLPause clears it, and this flag gates polling in GLUpdate.
 */
package com.ft;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import com.zenlanix.face.FindFace3;
import com.gm.Monkey;
import com.sc.ES2Context;
import com.sc.PointerPack;
import com.sc.ResManager;
import com.sc.Shell;
import com.sc.math.sRectR;
import com.sc.math.sSizeI;
import com.sc.math.sVec3;
import com.sc.obj.oFBO;
import com.sc.obj.oHash;
import com.sc.obj.oNode;
import com.sc.obj.oNodeCurve;
import com.sc.obj.oNodeQuad;
import com.sc.obj.oScene;
import com.sc.obj.oSceneCanvas;
import com.sc.obj.oShader;
import com.sc.obj.oShaker;
import com.sc.obj.oSmoothHelper;
import com.sc.obj.oTexture;
import com.sc.util.FPSHelper;
import com.sc.util.GLFunc;
import com.sc.util.utGL;
import com.sc.util.utLog;
import com.sc.util.utMail;
import com.sc.util.utShader;

import zeusees.tracking.FaceResult;

public class CameraRender extends ES2Context.ES2Render{

	final int 			LOGMASK=512;
	public static final String crname="crender";
	public static final boolean needAnimate=true;

	public Shell sl = new Shell(null);

	oScene mainscene;
	oNodeQuad shownode,demonode,covernode,lowpowernode;
	oNodeCurve[] headmark = new oNodeCurve[4];
	oSmoothHelper[] headsmooth = new oSmoothHelper[4];
	oSceneCanvas maincanvas;
	oNode headmarkdad, filterdad;

	boolean needRebuildCameraTxu=true;
	boolean mailbox_ready=false;

	PreviewMng 	mPrv;
	TakePhoto	mPhoto;

	/**
	 * Each corner's eight points run from (256,200) through a rounded bend to (200,256); the sign
	 * patterns (+,+), (-,+), (-,-), (+,-) mirror it into four corners, and a NaN ends each group.
	 */
	static final float		fbx0=256.0f,fbx1=254.0f,fbx2=249.0f,fbx3=239.0f,fbx4=228.0f,fbx5=216.0f,fbx6=200.0f;
	static final float[] facebox=new float[] {
		fbx0,fbx6,
		fbx0,fbx5,
		fbx1,fbx4,
		fbx2,fbx3,
		fbx3,fbx2,
		fbx4,fbx1,
		fbx5,fbx0,
		fbx6,fbx0,
	Float.NaN,
		-fbx0,fbx6,
		-fbx0,fbx5,
		-fbx1,fbx4,
		-fbx2,fbx3,
		-fbx3,fbx2,
		-fbx4,fbx1,
		-fbx5,fbx0,
		-fbx6,fbx0,
	Float.NaN,
		-fbx0,-fbx6,
		-fbx0,-fbx5,
		-fbx1,-fbx4,
		-fbx2,-fbx3,
		-fbx3,-fbx2,
		-fbx4,-fbx1,
		-fbx5,-fbx0,
		-fbx6,-fbx0,
	Float.NaN,
		fbx0,-fbx6,
		fbx0,-fbx5,
		fbx1,-fbx4,
		fbx2,-fbx3,
		fbx3,-fbx2,
		fbx4,-fbx1,
		fbx5,-fbx0,
		fbx6,-fbx0,
	Float.NaN,
	};



	/**
	 * Rung when mail arrives for crname; it asks the GL context for an update, and does nothing
	 * while mGLCtx is still null.
	 */
	utMail.iMsgPlug	mailplug = new utMail.iMsgPlug() {
		@Override
		public void ring(utMail mail) {
			if(mGLCtx==null)
				return;
			mGLCtx.RequestUpdate();
		}
	};

	@Override
	public void sendBindTexture()
	{
			// Called from GLResume after ExternalTxuRebuildAll, so the surfaceTxu posted to "head"
			// is the rebuilt one.
			sl.ppack.mailbox.Post("head", new utMail.dcMsg(ES2Context.PMMSG_SURFACETEXTURE, sl.GetResMng().GetExternalTxu(0).surfaceTxu, null));
	}

	@Override
	public void GLInit(Context ctx,utMail mail) {
		utLog.e(LOGMASK,"GLInit");
		FindFace3.InitFace3Lib(ctx);
		FindFace3.GetIns().InitThread(0);

		sl.Init(ctx,mail);
		mail.RegisterReceiver(crname, mailplug, null, 0);

		mPrv = new PreviewMng(sl);
		mPrv.RegisterPM(new PMcommon());
		// Only the thinface mode gets onRegister called; every other mode is only registered.
		mPrv.RegisterPM(new PMThinface()).onRegister();
		mPrv.RegisterPM(new PMBlurRing());
		mPrv.RegisterPM(new PMUpperBody());
		mPrv.RegisterPM(new PMLovely());
		mPrv.RegisterPM(new PMTest());

		mPrv.SwitchTo("common");

		mainscene = sl.GetSceneMng().CreateScene("mainscene");
		oScene.SceneProperties prop = new oScene.SceneProperties();
		prop.FlipY = false;
		mainscene.SetProp(prop);
		shownode = (oNodeQuad) mainscene.GetRoot().CreateSon(oNode.NODETYPE_QUAD);
		shownode.Resize(1,1);

		filterdad = mainscene.GetRoot().CreateSon(oNode.NODETYPE_BASE);

		covernode = (oNodeQuad) mainscene.GetRoot().CreateSon(oNode.NODETYPE_QUAD);
		// The cover starts fully transparent; show_cover raises its alpha and GLDraw fades it back
		// down.
		covernode.Resize(1,1).SetAlpha(0).SetBlend(1);

		headmarkdad = mainscene.GetRoot().CreateSon(oNode.NODETYPE_BASE);

		oTexture lowtxu = sl.GetResMng().LoadImage(null,"lowpwr.png");
		lowpowernode = (oNodeQuad) mainscene.GetRoot().CreateSon(oNode.NODETYPE_QUAD);				// 低电量
		lowpowernode.BindTxu(0,lowtxu);
		lowpowernode.Resize(lowtxu.fullsz);
		lowpowernode.SetAlpha(0);
		lowpowernode.SetScale(new sVec3(23,23,23));


		if(CameraParam.ConfigBag.showDemoMark)
		{
			oTexture txu1 = sl.GetResMng().LoadImage(null,"demo0.png");
			demonode = (oNodeQuad) mainscene.GetRoot().CreateSon(oNode.NODETYPE_QUAD);
			demonode.BindTxu(0,txu1);
			demonode.SetScale(new sVec3(txu1.fullsz.w,txu1.fullsz.h,23)).SetTrans(new sVec3(0,200,0));
			demonode.SetBlend(1);demonode.SetAlpha(1);
		}

		// Every face-box curve gets the facebox outline and starts hidden; each has its own
		// oSmoothHelper so up to four faces are smoothed independently.
		for(int i=0;i<headmark.length;i++)
		{
			headmark[i]=(oNodeCurve)headmarkdad.CreateSon(oNode.NODETYPE_CURVE);
			headmark[i].ModifyCurve(1,facebox);
			headmark[i].SetAlpha(0);
			headmark[i].ModifyCurve(2.0f);
			headsmooth[i]=new oSmoothHelper(3,6);
		}

		maincanvas=sl.GetPaintMng().CreateRenderCanvas("maincanvas");
		maincanvas.BindScene(mainscene);

		mPhoto = new TakePhoto(sl, mPrv);

		// In non-continuous mode each new external-surface frame calls RequestDraw, so drawing
		// follows camera frames.
		if(mGLCtx.IsContinuous()==false)
		{
			ResManager.ExtSurfaceUpdateCB cb=new ResManager.ExtSurfaceUpdateCB() {
				@Override
				public void Update() {
					mGLCtx.RequestDraw();
				}
			};
			sl.GetResMng().SetExtSurfaceCB(0,cb);
		}

	}

	@Override
	public void GLDestroy() {
		utLog.e(LOGMASK,"GLDestroy");
		// The receiver is removed before exit so mailplug is no longer rung.
		sl.ppack.mailbox.RemoveReceiver(crname, mailplug,null);
		sl.Exit();
	}
	/**
	 * Starts at 256x256; every GLDraw overwrites it with the EGL surface size before posting it to
	 * "head".
	 */
	int[] screenwh=new int[]{256,256};
	@Override
	public void GLResize(int w, int h) {
		int[] eglsfq=new int[4];
		EGL14.eglQuerySurface(EGL14.eglGetCurrentDisplay(),EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
				,EGL14.EGL_WIDTH,eglsfq,0);
		EGL14.eglQuerySurface(EGL14.eglGetCurrentDisplay(),EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
				,EGL14.EGL_HEIGHT,eglsfq,1);
		utLog.e(-1, "GLResize egl-tell-me:" + eglsfq[0]+";"+eglsfq[1]);
		utLog.e(LOGMASK,"GLResize "+w+";"+h);
		// A zero width, which the size-16 message can pass, falls back to the size EGL reports for
		// the current draw surface.
		if(w==0)
		{
			w=eglsfq[0];
			h=eglsfq[1];
		}

		sl.ResizeScreen(w,h,null);

		sRectR rc=new sRectR(0,0,w,h);
		maincanvas.SetViewport(rc);
		maincanvas.SetVP2DMode(rc,4);
		// count_showboard fills boardSRT in place, so covernode gets the same layout as shownode.
		shownode.SetSRT(count_showboard(1), 0);
		covernode.SetSRT(boardSRT,0);
	}


	@Override
	public void GLResume() {

		Monkey.InitGM(sl.ppack.mContext.getAssets(), sl.ppack.mContext);
		// Face detection restarts from state 0. SnapMethod 2 arms repeat80Snap, so the next photo
		// runs RunEmpty once first.
		FindFaceState=0;
		if(CameraParam.ConfigBag.SnapMethod==2)
			repeat80Snap=true;

		ScreenRestCount=0;
		utLog.e(LOGMASK,"GLResume");
		sl.GetPaintMng().CallCustomDraw(1, null, null);
		// -1 matches no canvas id, so the next GLDraw rebinds shownode to the drawn frame.
		last_tempcanvas_id=-1;
		shownode.BindTxu(0,new oHash(sl.GetResMng().GetExternalTxu(0)));
		if(needRebuildCameraTxu)
		{
			needRebuildCameraTxu=false;
		}

		sl.GetResMng().ExternalTxuRebuildAll();

		sendBindTexture();

		utGL.SetBlend(1);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		// Messages queued while paused are handled here, before mailbox_ready lets GLUpdate poll.
		deal_mail();

		mailbox_ready=true;
	}

	@Override
	public void GLPause() {
		// Cleared first so GLUpdate stops polling. The flag set below makes the next preview-size
		// message rebuild the released external textures.
		mailbox_ready=false;
		utLog.e(LOGMASK,"GLPause");

		last_tempcanvas_id=-1;
		sl.GetResMng().ExternalTxuReleaseAll();
		needRebuildCameraTxu=true;


	}

	float[] aimtemp=new float[4];
	/**
	 * Disabled or hidden: hides all four marks and resets their smoothers. With no faces, visible
	 * marks are hidden and only headsmooth[0] is reset. With n faces, marks n..3 are hidden and
	 * marks 0..n-1 follow the results.
	 */
	void aim_head(boolean enable)
	{
			if(enable==false||showFaceBox==false)
			{
				for(int i=headmark.length-1;i>=0;i--)
				{
					headmark[i].SetAlpha(0);
					headsmooth[i].reset();
				}
				return;
			}
			FindFace3.FindPack p=mPrv.datapack.ff3fp1;

			if(p.ValidFaces==0)
			{
				for(oNodeCurve hm:headmark)
					if(hm.diffuseMe.v[3]!=0)
					{
						hm.SetAlpha(0);
						headsmooth[0].reset();
					}
				return;
			}
		int i=p.ValidFaces;
		for(int k=i;k<headmark.length;k++)
		{
			headmark[k].SetAlpha(0);
			headsmooth[k].reset();
		}
		while(--i>=0)
		{
			FaceResult f=p.Result[i];
			float hx=f.pose[0];
			FindFace3.pg.GetPos(aimtemp,0,0,0,f.points);
			// Box scale is pose[0]/1024*1.8, e.g. pose[0]=512 gives 0.9, and the box is then moved
			// down by 0.9*80=72 units.
			aimtemp[2]=hx/1024f*1.8f;
			// The raw x, y and scale go through the smoother and are read back smoothed into the
			// same array.
			headsmooth[i].set(aimtemp);headsmooth[i].get(aimtemp);

			headmark[i].SetTrans(new sVec3(aimtemp[0],aimtemp[1]-aimtemp[2]*80,0));
			headmark[i].SetScale(aimtemp[2]);

			headmark[i].SetRotateZ(f.pose[5]);
			headmark[i].SetAlpha(1);
		}
	}

	int switch_count=0;
	float[] boardSRT=new float[]{0,0,1,0,0,0,0,0,0,0};
	float[] boardSRTold=new float[]{0,0,1,0,0,0,0,0,0,0};
	/**
	 * Fits the preview's aspect ratio prvsz[2]/prvsz[3] to the screen. Mode 3 fixes the width to
	 * screensz[1]; the other modes fix the height to screensz[0], e.g. 1080*(1280/720)=1920. The
	 * result is written into the shared boardSRT array, which is also returned.
	 */
	float[] count_showboard(float demoscale)
	{
		float[] fUImisc=PointerPack.dict.GetFloat("fUImisc");
		float w=1,h=1;
		int[] screensz=PMStatics.GetScreenSize();
		int[] prvsz=PMStatics.GetPreviewSize();
		boolean needswap=(fUImisc[0]==3);
		float prvratio = ((float)prvsz[2])/prvsz[3];

			if(needswap)
			{
				w=screensz[1];
				h=w/prvratio;
			}
			else
			{
				h=screensz[0];
				w=h*prvratio;
			}


		boardSRT[0]=w*demoscale;
		boardSRT[1]=h*demoscale;
		boardSRT[2]=1f;
		boardSRT[8]=boardSRT[4]=boardSRT[3]=boardSRT[6]=0;
		// boardSRT[5] always gets π/2, and boardSRT[7] carries the alignment offset computed
		// below.
		boardSRT[5]=(float)(Math.PI/2);

		int alignmode=(int)fUImisc[0];
		float halfBoardH=boardSRT[1]*0.5f;
		float halfBoardW=boardSRT[0]*0.5f;
		// space2 is the screen length left over beside the board, which the alignment modes share
		// out.
		float space2=screensz[1]-boardSRT[0];
		float center;
		switch(alignmode)
		{
			case 1:
				boardSRT[7]=space2-fUImisc[1];
				center=0.5f*space2-fUImisc[1];
			break;
			case 2:
			case 3:
				boardSRT[7]=0.5f*space2+fUImisc[1];
				center=fUImisc[1];
				break;
			default:
				boardSRT[7]=fUImisc[1];
				center=fUImisc[1]+space2*-0.5f;
				break;
		}
		// fPrvRc is filled in place with the board's screen rectangle: [0],[1] span the
		// half-height around screensz[0]/2, and [2],[3] span the half-width around
		// center+screensz[1]/2.
		float[] fbcc=PMStatics.GetF("fPrvRc");

		fbcc[0]=-halfBoardH+screensz[0]/2;
		fbcc[1]=halfBoardH+screensz[0]/2;
		fbcc[2]=center-halfBoardW+screensz[1]/2;
		fbcc[3]=center+halfBoardW+screensz[1]/2;
		utLog.e(1,String
				.format("board pos= %f %f %f %f"
						,fbcc[0]
						,fbcc[1]
						,fbcc[2]
						,fbcc[3]
				));

		// Shifts the offset so it is measured from the middle. With space2=480 and fUImisc[1]=0,
		// mode 0 gives -240, modes 2 and 3 give 0 and mode 1 gives 240, each equal to center.
		boardSRT[7]=space2*-0.5f+boardSRT[7];

		// The face-box parent is scaled by w/1024 and moved with the board, so the boxes stay on
		// the preview.
		float headMarkScale=w/1024;
		headmarkdad.SetScale(new sVec3(headMarkScale,headMarkScale,1)).SetTrans(new sVec3(0,boardSRT[7],0));
		return boardSRT;
	}

	/**
	 * Pops every queued message for crname; iwhat selects the case, and bag holds the payload
	 * whose type each case casts to.
	 */
	void deal_mail()
	{
		utMail.dcMsg msg;
		while((msg=sl.Mail().Pop(crname))!=null)
		{
			utLog.e(LOGMASK, "receive msg " + msg.iwhat);
			switch (msg.iwhat) {
				case 1:
				{
					int[] preview__sz=(int[])msg.bag[0];
					int[] dif=sl.Dict().GetInt("iPrvsize");
					// dif[0] counts changes, dif[2] and dif[3] hold the last size, and the cover
					// is shown only when the size really changed.
					dif[0]++;
					boolean rep=dif[2]==preview__sz[0]&&dif[3]==preview__sz[1];
					dif[2]=preview__sz[0];dif[3]=preview__sz[1];
					utLog.w(LOGMASK, String.format("dmsg prvsize =%d %d", preview__sz[0],preview__sz[1]));
					if(rep==false)
					show_cover(4);

					count_showboard(1);
					// On the first size message boardSRTold is still zero, so it is copied and the
					// animation starts at its target; later it backs up shownode's current
					// transform so the move starts from there.
					if(boardSRTold[0]==0)
					{
						System.arraycopy(boardSRT,0,boardSRTold,0,10);
					}
					else
					{
					oShaker.BackupSRTA(boardSRTold,shownode);
					}
					boardSRTold[9]=boardSRT[9]=1;

					// One descriptor drives both quads, so the preview and the cover move
					// together.
					oShaker.ShakerSimpleDesc sd=new oShaker.ShakerSimpleDesc(boardSRTold,boardSRT,0.02f,195);
					shownode.AddShaker(oShaker.NewShaker(sd));
					covernode.AddShaker(oShaker.NewShaker(sd));

					sl.GetResMng().GetExternalTxu(0).resize(new sSizeI(preview__sz[0], preview__sz[1]));

					mPrv.datapack.NotifyAll(true);

					if(needRebuildCameraTxu)
					{
						needRebuildCameraTxu=false;
						sl.GetResMng().ExternalTxuRebuildAll();
					}
					// Picked up by deal_face state 0, which grows the detection buffer if needed.
					mPrv.newPreviewSize=new sSizeI(preview__sz[0], preview__sz[1]);
					mPrv.datapack.ff3fp0.isNewTracking=true;
					FindFaceState=0;
				}break;
				case 3://switch camera
				{
					int iCamID=(Integer)msg.bag[0];
					int[] dif=PMStatics.GetI("iCameraID");
					int oldv=dif[2];
					dif[0]++;
					dif[2]=iCamID;
					// dif[3] is 0 for camera 0 and 4 for any other camera, and dif[4] is set to 1.
					dif[3]=iCamID==0?0:4;
					dif[4]=1;
					dropprv=true;
					show_cover(4);
					mPrv.datapack.NotifyAll(true);

					switch_count++;
					LastFaceScaleReport=-1;

					utLog.w(LOGMASK, "dmsg switch =" + dif[2]);
					mPrv.datapack.ff3fp0.isNewTracking=true;
					FindFaceState=0;
				}break;
				case 2:
				{
					int[] dif=PMStatics.GetOrient();
					dif[2]=(Integer) msg.bag[0];
					dif[0]++;
					mPrv.datapack.NotifyOrientChanged=true;
					// dif[2] must be 0..3, giving rotations of π/2, π, 3π/2 and 0.
					headmarkdad.SetRotateZ(new float[]{(float) Math.PI / 2, (float) Math.PI, (float) Math.PI * 3 / 2, 0}[dif[2]]);
					mPrv.datapack.ff3fp0.isNewTracking=true;
					utLog.w(LOGMASK, "dmsg Orient =" + dif[2]);
				}break;
			case 4:
			{
				int fmode=(Integer)msg.bag[0];
				// -1 only shows the cover with 16, holding it for fifteen updated frames before
				// fading. Other codes pick a mode: 1 thinface, 10 upperbody1, 12 lovely, 9 the
				// blur-ring mode, and all others common.
				if(fmode==-1)
				{
					show_cover(16);
				}
				else
				{
					int[] idefile=PointerPack.dict.GetInt("iPrvMode");
					idefile[0]++;
					idefile[2]=fmode;
					String tosw="common";
					switch (fmode)
					{
						case 1:tosw="thinface";break;
						case 2:;case 3:;case 4:tosw="common";break;
						case 10:tosw="upperbody1";break;
						case 5:;case 6:tosw="common";break;
							case 12:tosw="lovely";break;
							case 9:tosw= PMBlurRing.myname;break;
							default:tosw="common";break;
					}
					mPrv.SwitchTo(tosw);
					LastFaceScaleReport=-1;
					current_mode=fmode;
					// Face finding follows the new mode's parameter 3 when it gives one, and is
					// otherwise turned on.
					Object faceEnable = mPrv.GetCurrent().GetParam(3, null);
					FindFaceEnable=true;
					if(faceEnable!=null)
						FindFaceEnable=(Boolean)faceEnable;
				utLog.w(LOGMASK, "dmsg fmode =" + fmode);
				}
			}break;
			case 5:
			{
			}break;
			case 6://need photo
			{
				utLog.w(LOGMASK, "dmsg need photo");
				TakePhoto.PhotoPack snappack=(TakePhoto.PhotoPack)msg.bag[0];
				snappack.ppack = sl.ppack;
				PMStatics.GetOrient();
				snappack.FilterisCommon = mPrv.GetCurrent().GetName().contentEquals("common");

				// repeat80Snap lets RunEmpty run once, before the first real photo after a resume.
				if(repeat80Snap==true)
				{
					repeat80Snap=false;
					mPhoto.RunEmpty(snappack);
				}
				mPhoto.DealPhoto(snappack);
				// Wakes the thread waiting on snappack once the photo is done.
				synchronized (snappack) {
					snappack.notify();
				}
				mPrv.GetCurrent().prvpack.NotifyAll(true);
				// Makes the next GLDraw skip its clear and scene draw.
				ClearBlack=true;
				PMStatics.GetI("iPrvMode")[3] = 1;
			}

			break;
				case 7://touch
				{
					float[] mms = (float[]) msg.bag[0];
					if ((int) mms[0] == 0 && mms[1] < 300) {
						float f = mms[2];
						shownode.SetSRT(boardSRT, 0);
						// Integer math: mms[2]=420 gives max(0,320)/160=2.
						debugtxu = Math.max(0, (int)(mms[2] - 100)) / 160;
					}
					utLog.w(LOGMASK, "dmsg touch");
				}break;
				case 8://tick
				{
					if(msg.bag[0]==null)
						ScreenRestCount=0;
					else
						((Boolean)msg.bag[0]).booleanValue();
				}break;
				case 10://change mask
				{
					String maskpath=(String)msg.bag[0];
					boolean MaskisMask=(Boolean)msg.bag[1];
					PreviewMng.PrvModeBase pmb=mPrv.GetCurrent();
					// A mask path goes to parameter 4 and any other path to parameter 3.
					pmb.SetParam(MaskisMask? 4 : 3,maskpath);
					utLog.w(LOGMASK, "dmsg cutepath " + maskpath);
				}break;
				case 11://change matrix
				{
					float[] fUImisc=PointerPack.dict.GetFloat("fUImisc");
					int state=(Integer)msg.bag[0];
					int v= (Integer)msg.bag[1];
					// fUImisc[0] is the alignment mode and fUImisc[1] its offset, both read by
					// count_showboard.
					fUImisc[0]=state;
					fUImisc[1]=v;
					shownode.SetSRT(count_showboard(1),0);
					covernode.SetSRT(boardSRT,0);
				}break;
				case 12://need facebox
				{
					showFaceBox=(Boolean)msg.bag[0];
					utLog.w(LOGMASK,"dmsg need facebox "+showFaceBox);
				}break;
				case 13://get a preview
				{
					// Kept until the next GLDraw, which draws the frame into it and then clears
					// it.
					TempSnapPack=(TakePhoto.PhotoPack)msg.bag[0];
					utLog.w(LOGMASK,"dmsg need photo-snap");
				}break;
				case 16://resize
				{
					sSizeI sz=(sSizeI)msg.bag[0];
					GLResize(sz.w, sz.h);
				}break;
				case 20://set preview callback
				{
					mPrv.previewcb=(FindFace3.PreviewCB)msg.bag[0];

				}break;
				case 21://find face ready
				{
					// Only moves deal_face from waiting (10) to detecting (20); in any other state
					// the message is ignored.
					if(FindFaceState==10)FindFaceState=20;
				}break;
				case 31://find face state
				{
					FindFaceEnable=(Boolean)msg.bag[0];
				}break;

			}
		}
	}

	/**
	 * Ignored while the cover is held above 1. If the cover had mostly faded (at most 0.25),
	 * canvas 1128, the last frame copy, is blurred twice into 1129 to make a fresh cover image.
	 * opa 4 means three frames with status bit 0 set to reach 1, then four frames fading by 0.25.
	 */
	void show_cover(int opa)
	{
		if(coverAlpha>1)return;
		covernode.SetAlpha(1);
		PreviewMng.PrvModeBase pm=mPrv.GetCurrent();
		if(coverAlpha<=0.25f)
		{
			PMcommon.BlurPack p=new PMcommon.BlurPack();
			p.srcTxu=sl.GetPaintMng().FindTempCanvas(1128, false).GetTxu(0);
			p.blurtimes=2;
			p.tempTxu0=1129;
			p.tempTxu1=1128;
			sl.GetPaintMng().CallCustomDraw(10, p, null);
		}
		coverAlpha=opa;
		covernode.BindTxu(0,sl.GetPaintMng().FindTempCanvas(1129, false).GetTxu(0));
	}

	float coverAlpha=0;

	final int ScreenRestCountMax=150;
	int ScreenRestCount=0;

	@Override
	public int GLUpdate() {
		// Polls only between GLResume and GLPause.
		if(mailbox_ready)
			deal_mail();
		return 0;
	}

	int current_mode=0;

	int last_tempcanvas_id=-1;
	boolean dropprv=false;
	boolean FindFaceEnable=true;
	boolean ClearBlack=true;
	boolean repeat80Snap=false;
	TakePhoto.PhotoPack TempSnapPack=null;
	int debugtxu=0;
	int facefoundcount=10;
	int facewidthreport=0;
	int sleepCount=0;
	FPSHelper fpshelper=new FPSHelper();
	FPSHelper fh=new FPSHelper();
	int tt1=0;
	float FaceScaleAverage=0;
	float LastFaceScaleReport=1;
	@Override
	public int GLDraw() {
		fh.SetTag(1);
		EGL14.eglQuerySurface(EGL14.eglGetCurrentDisplay(),EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
				,EGL14.EGL_WIDTH,screenwh,0);
		EGL14.eglQuerySurface(EGL14.eglGetCurrentDisplay(),EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
				,EGL14.EGL_HEIGHT,screenwh,1);

		// The surface size just read into screenwh is posted to "head".
		sl.ppack.mailbox.Post("head", new utMail.dcMsg(ES2Context.PMMSG_GLDRAW, screenwh, null));

		deal_mail();

		sl.DealMessage();

		int status = 0;
		// A pending snap pack is handed to the current mode before it draws.
		if(TempSnapPack!=null)mPrv.GetCurrent().snapPack=TempSnapPack;
		status=sl.ppack.mResMng.ExternalTxuUpdateAll();
		if(coverAlpha>0)
		{
		if(coverAlpha>1)
		{
			// A held cover counts down only on frames whose external-texture update status has bit
			// 0 set.
			if((status&1)!=0)
			{
				coverAlpha-=1.0f;
			}
		}
		else
		{
			coverAlpha=Math.max(0,coverAlpha-0.25f);covernode.SetAlpha(coverAlpha);
		}
		}
		// The "ccs" flag is 1 while any cover is visible.
		PointerPack.dict.GetInt("ccs")[0]=coverAlpha>0? 1:0;
		int[] idefile=PMStatics.GetI("iCameraID");
		if(coverAlpha>0)Log.e("face1","coverAlpha "+coverAlpha+";"+idefile[3]);
		sl.GetPaintMng().CallCustomDraw(1, null, null);
		mPrv.GetCurrent().face3=mPrv.datapack.ff3fp1;
		// The thinface mode gets the same face result even when another mode is current.
		mPrv.findmode("thinface").face3=mPrv.GetCurrent().face3;
		// DrawCurrent returns the temp canvas id that holds this frame; its texture feeds the snap
		// and shownode.
		int tempid=mPrv.DrawCurrent();
		oTexture cap=sl.GetPaintMng().FindTempCanvas(tempid,false).GetTxu(0);

		if(TempSnapPack!=null)
		{
			TempSnapPack.originTxu=cap;
			mPhoto.DealSnap(TempSnapPack);
		synchronized (TempSnapPack)
		{
			TempSnapPack.notify();
		}
			TempSnapPack=null;
		}
		// shownode is rebound only when the canvas id changes.
		if(last_tempcanvas_id!=tempid)
		{
			shownode.BindTxu(0,cap);
			last_tempcanvas_id=tempid;
		}

		{

			// Copies the frame into canvas 1128 with the "base" shader; show_cover blurs from this
			// copy.
			oShader sssrc = sl.GetResMng().FindShader("base", null);
			sl.GetPaintMng().FindTempCanvas(last_tempcanvas_id, true).GetTxu(0).Bind(0);
			sl.GetPaintMng().FindTempCanvas(1128, true).UseMe();

			utShader.SimpleQuad(sssrc, null, 0);
			oFBO.UseNone();
			oFBO.UseNone();
		}

		if(!ClearBlack)
		{
			utGL.Clear(CameraParam.ConfigBag.ClearScrColor, null, null);
		}
		// On a ClearBlack frame nothing is cleared or drawn, and the flag is reset so the next
		// frame draws normally.
		if(ClearBlack)
		{
			ClearBlack=false;
		}
		else
		{
			sl.Update();
			sl.DrawScene();
		}
		aim_head(FindFaceEnable);

		// Every sixteenth frame (the first after eleven), {1,1} is posted to "holder" if any face
		// is found, and {-1,-1} otherwise.
		if(--facefoundcount<0)
		{
			FindFace3.FindPack p=mPrv.datapack.ff3fp1;
			float[] fc=new float[]{-1,-1};
			utMail.dcMsg fcm = new utMail.dcMsg(1, fc, null);
			if(p.ValidFaces!=0)
			{
				fc[0]=fc[1]=1f;
			}
			sl.Mail().Post("holder", fcm);
			facefoundcount = 15;
		}

		deal_face();

		return 0;
	}

	boolean showFaceBox=true;
	int FindFaceState=0;
	int WaitPreviewBack=0;
	boolean NeedFindFace=true;
	// states: 0 request a preview buffer, 10 wait for it, 20 start face detection, 30 wait for the result
	void deal_face()
	{
		int fstate=FindFaceState;
		switch (FindFaceState)
		{
			case 0:
				if(FindFaceEnable&&NeedFindFace)
				{
					// A larger preview area allocates a new NV21 buffer; a smaller one reuses the
					// old buffer but adopts the new size.
					if(mPrv.newPreviewSize!=null)
					{
						if(mPrv.previewSize.w*mPrv.previewSize.h<mPrv.newPreviewSize.w*mPrv.newPreviewSize.h)
						{
							mPrv.findfaceBuffer = GLFunc.BufferImageInfo.NewArray(mPrv.newPreviewSize.w,0,mPrv.newPreviewSize.h, GLFunc.IMGFMT_NV21);
						}
						mPrv.previewSize=mPrv.newPreviewSize;
						mPrv.newPreviewSize=null;
					}
					if(mPrv.previewcb!=null)
					{
						mPrv.previewcb.AddBuffer(mPrv.findfaceBuffer);
						FindFaceState=10;
					}
					else
					{
						// Without a preview callback there is no buffer source, so face finding is
						// turned off until a mode or message turns it on.
						FindFaceEnable=false;
					}
				}
				break;
			case 10:
				// After sixteen frames without the ready message, both results are cleared and a
				// new buffer is requested.
				if(++WaitPreviewBack>15){
					FindFaceState=0;
					WaitPreviewBack=0;
					mPrv.datapack.ff3fp1.ValidFaces=0;
					mPrv.datapack.ff3fp0.ValidFaces=0;
				}
			break;
			case 20:
				if(NeedFindFace)
				{
					int[] dif=PMStatics.GetI("iCameraID");
					int[] ori3=PMStatics.GetOrient();
					// The NV21 buffer is converted with 640 and the current orientation into
					// ff3fp0 before Find runs on it.
					mPrv.datapack.ff3fp0.ConvertYUV(mPrv.findfaceBuffer,mPrv.previewSize.w,mPrv.previewSize.h,640,ori3[2]);

					FindFace3.GetIns().Find(mPrv.datapack.ff3fp0);

					mPrv.datapack.ff3fp0.SrcFlip=dif[2]==0;
					FindFaceState=30;
					WaitPreviewBack=0;
				}
				else FindFaceState=0;
				break;
			case 30:
			{
				// State 2 swaps the packs so ff3fp1, which aim_head reads, holds the new result;
				// state 0 restarts, and any other state keeps waiting.
				if(mPrv.datapack.ff3fp0.state_now==2)
				{
					mPrv.datapack.ff3fp0.isNewTracking=false;
					mPrv.datapack.Swap();
					FindFaceState=0;
				}
				else if(mPrv.datapack.ff3fp0.state_now==0)
				{
					FindFaceState=0;
				}
			}
			break;
		}

	}

	@Override
	public void Message(int i, Object o) {}

}
