/*
 * Parses a shaker animation XML asset into oShaker objects. LoadAssetShaker walks the pull-parser
 * events. An sk start tag opens a ShakerComplexDesc that takes its loop, fps and name from
 * attributes. Each keyframe tag (sc, ro, tr, tm, al, ki) turns its text of numbers into one or
 * more cTimeline entries on that descriptor. The sk end tag passes the descriptor to
 * oShaker.NewShaker if IsValid accepts it. Keyframe tags must sit inside an sk element, because
 * they write to the open descriptor.
 */
package com.sc.util;

import android.content.res.AssetManager;
import android.util.Xml;

import com.sc.math.misc;
import com.sc.obj.oShaker;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class utShaker
{
	static final String 		SKRTAG_ROOT = "skroot";
	static final String			SKRATB_NAME = "nm";		// shaker_name
	static final String 		SKRTAG_SHAKER = "sk";
	static final String 		SKRATB_LOOP = "lp";		// loop
	static final String 		SKRATB_FPS = "sp";		// fps
	static final String			SKRATB_LERPTYPE = "ty";
	static final String			SKRTAG_SUBKIND = "sb";

	static final String 		SKRTAG_SCALE = "sc";	// frames
	static final String 		SKRTAG_ROTATE = "ro";	// frames
	static final String 		SKRTAG_TRANS = "tr";	// frames
	static final String 		SKRTAG_TIME = "tm";		// frames
	static final int 			SKR_FPS_DEFAULT = 30;
	static final String 		SKRTAG_ALPHA = "al";
	static final String 		SKRTAG_KILL = "ki";

	static final String[] 		SRTchannel = {"w","h","xy","z","xz","yz","xyz"};
	/**
	 * misc.getStrIndex looks up the ty attribute in this table, and the resulting index is stored
	 * as cTimeline.lerptype.
	 */
	static final String[]		sfsLerpTypes = {"l", "j", "h"};

	/**
	 * Takes every stride-th value starting at offs. The output length is the larger of dat.length
	 * / stride and size, and slots beyond the available data stay 0. Example: dat {1,2,3,4,5,6},
	 * offs 1, stride 2, size 3 gives {2,4,6}.
	 */
	static float[] pickarray(float[] dat, int offs, int stride, int size)
	{
		int N = dat.length / stride >= size ? dat.length / stride : size;
		float[] r = new float[N];
		int j = 0;

		while (offs < dat.length && j < N) {
			r[j] = dat[offs];
			offs += stride;
			j ++;
		}

		return r;
	}

	static float[] str2floats(String str)
	{
		if (str == null) return null;

		// Values may be separated by ';' or ','. One bad token, or an empty string (which splits
		// to one empty token), makes the whole result null.
		String[] arr = str.split(";|,", 0);
		float[] fs = new float[arr.length];

		try {
			for (int i = 0; i < arr.length; i ++) {
				fs[i] = Float.parseFloat(arr[i]);
			}
			return fs;
		}
		catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Callers cast the result to int, so "12.5" becomes 12. A null or unparseable value yields
	 * def.
	 */
	static float str2float(String str, float def)
	{
		if (str == null) return def;
		try {
			return Float.parseFloat(str);
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	public static List<oShaker> LoadAssetShaker(AssetManager mgr, String folder, String fn)
	{
		InputStream is;
		List<oShaker> result = new ArrayList<>();

		// The path is folder + fn with no separator inserted, so a non-empty folder must end with
		// '/'.
		if (folder == null) folder = "";
		byte[] filebuf = utFiles.LoadAssetsEncrypt(mgr, folder + fn);

		try {
			is = new ByteArrayInputStream(filebuf);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");

			int evtType = parser.getEventType();

			oShaker.ShakerComplexDesc skr_desc = null;

			while (evtType != XmlPullParser.END_DOCUMENT)
			{
				switch (evtType)
				{
					case XmlPullParser.START_DOCUMENT: // file
						break;
					case XmlPullParser.START_TAG:
					{
						int ktype = -1;
						switch (parser.getName()) {
							case SKRTAG_SCALE:
								ktype = oShaker.SKIND_SCL;
								break;

							case SKRTAG_ROTATE:
								ktype = oShaker.SKIND_ROT;
								break;

							case SKRTAG_TRANS:
								ktype = oShaker.SKIND_TRANS;
								break;

							case SKRTAG_TIME:
								ktype = oShaker.SKIND_TIME;
								break;

							case SKRTAG_ALPHA:
								ktype = oShaker.SKIND_ALPHA;
								break;

							case SKRTAG_KILL:
								ktype = oShaker.SKIND_KILL;
								break;

							// skr info
							case SKRTAG_SHAKER:
								skr_desc = new oShaker.ShakerComplexDesc();
								// A missing lp gives a loop count of 0; a missing sp gives
								// SKR_FPS_DEFAULT, which is 30.
								skr_desc.loop_number = (int) str2float(parser.getAttributeValue(null, SKRATB_LOOP), 0);
								skr_desc.fps = (int) str2float(parser.getAttributeValue(null, SKRATB_FPS), SKR_FPS_DEFAULT);
								skr_desc.shaker_name = parser.getAttributeValue(null, SKRATB_NAME);
								break;
						}

						if (ktype >= 0) {
							String lerpty = parser.getAttributeValue("", SKRATB_LERPTYPE);
							int lerptype = misc.getStrIndex(sfsLerpTypes, lerpty);

							String subkind = parser.getAttributeValue("", SKRTAG_SUBKIND);
							if (subkind == null) subkind = "";

							// nextText consumes the element text and leaves the parser on its end
							// tag. Non-numeric text breaks out of the event switch, so that tag
							// adds nothing.
							float[] dat = str2floats(parser.nextText());
							if (dat == null) break;

							int subsize = 1;
							int[] subkinds = {-1, -1, -1, -1};

							// sb of 1 to 3 characters: a leading 'a' puts all values in one
							// channel; otherwise each w, h or z picks component 0, 1 or 2, and the
							// length of sb is the interleave stride. Other letters leave their
							// slot at -1 but still count toward the stride. A missing sb, or one
							// of 4 or more characters, gives a single channel 0 with stride 1.
							if (subkind.length() > 0 && subkind.length() < 4) {
								// a-a-a
								if (subkind.charAt(0) == 'a'){
									subkinds[0] = -2;
								}
								// 1,2,3-1,2,3
								else {
									subsize = subkind.length();
									for (int i = 0; i < 4 && i < subkind.length(); i ++) {
										switch (subkind.charAt(i)) {
											case 'w': // width
												subkinds[i] = 0;
												break;
											case 'h': // height
												subkinds[i] = 1;
												break;
											case 'z': // z
												subkinds[i] = 2;
												break;
										}
									}
								}
							}
							else {
								subkinds[0] = 0;
							}

							// Example: sb "wh" with text "1,2,3,4" gives stride 2 and lernum 2, so
							// component 0 gets {1,3} and component 1 gets {2,4}.
							int lernum = dat.length / subsize;

							// amp 1 hardcode
							if (ktype == oShaker.SKIND_SCL && subkinds[0] == -2) {
								oShaker.cTimeline tmp = new oShaker.cTimeline();
								tmp.lerptype = lerptype;
								tmp.kind = oShaker.SKIND_SCLALL;
								tmp.frames = 0;
								tmp.subkind = 0;
								tmp.dat = pickarray(dat, 0, 1, lernum);
								skr_desc.ls.add(tmp);
							}
							else {
								for (int i = 0; i < 4; i ++) {
									if (subkinds[i] >= 0) {
										oShaker.cTimeline tmp = new oShaker.cTimeline();
										tmp.lerptype = lerptype;
										tmp.kind = ktype;
										tmp.frames = 0;
										tmp.subkind = subkinds[i];
										// The offset passed to pickarray is the component index (w
										// 0, h 1, z 2), not the letter's position in sb.
										tmp.dat = pickarray(dat, subkinds[i], subsize, lernum);
										skr_desc.ls.add(tmp);
									}
								}
							}
						}
					}
					break;

					case XmlPullParser.END_TAG:
						switch (parser.getName())
						{
							case SKRTAG_SHAKER:
								// A descriptor that fails IsValid is only logged and stays as
								// skr_desc until the next sk tag replaces it.
								if (skr_desc.IsValid()) {
									result.add(oShaker.NewShaker(skr_desc));
									skr_desc = null;
								} else {
									utLog.e(1, String.format("shaker: %s parse error", skr_desc.shaker_name));
								}
								break;
						}
						break;
				}

				evtType = parser.next();
			}
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return result;
	}
}
