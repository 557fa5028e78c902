/*
 * Static constants for the app: single-element character arrays named for third-party service
 * credentials, and a table from bundled asset names to the file names they are stored under.
 */
package com.veltavo.health.models.other.scripts;

import java.util.HashMap;

public final class ESPrivateData {
	public static final char[] ESFacebookApiKey = {0};
	public static final char[] ESFacebookAppSecret = {0};
	public static final char[] ESTwitterConsumerKey = {0};
	public static final char[] ESTwitterConsumerSecret = {0};
	public static final char[] ESTwitPicApiKey = {0};
	public static final char[] ESBitlyApiKey = {0};
	public static final char[] ESBitlyLogin = {0};
	
	/**
	 * Filled once by the static initializer when the class loads. It is a mutable HashMap shared
	 * by every caller, so a put elsewhere changes it for all readers, and a name not listed looks
	 * up as null.
	 */
	public final static HashMap<String, String> ImageNameToFileNameMap = new HashMap<String, String>();
	static {
		ImageNameToFileNameMap.put("appbg.png", "mf_518_8773.png");
		ImageNameToFileNameMap.put("bg_tocshare_bar.png", "mf_518_9344.png");
		ImageNameToFileNameMap.put("btn_close_.png", "mf_518_9595.png");
		ImageNameToFileNameMap.put("dh.js", "mf_518_9340.js");
		ImageNameToFileNameMap.put("doveadscontent.jpg", "mf_518_8879.jpg");
		ImageNameToFileNameMap.put("esobject.js", "mf_518_9338.js");
		ImageNameToFileNameMap.put("ic_menu_share.png", "mf_518_8787.png");
		ImageNameToFileNameMap.put("img_icon_down_.png", "mf_518_9342.png");
		ImageNameToFileNameMap.put("img_icon_left_.png", "mf_518_9454.png");
		ImageNameToFileNameMap.put("img_icon_right_.png", "mf_518_9453.png");
		ImageNameToFileNameMap.put("img_icon_toc_.png", "mf_518_8877.png");
		ImageNameToFileNameMap.put("img_icon_up_.png", "mf_518_9343.png");
		ImageNameToFileNameMap.put("jquery-1.4.2.js", "mf_518_9337.js");
		ImageNameToFileNameMap.put("textcropes.png", "mf_518_8609.png");
	}
}
