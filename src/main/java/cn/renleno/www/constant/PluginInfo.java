/*
 * Holds the audio/video plugin's display label and its required native library names.
 */
package cn.renleno.www.constant;

public class PluginInfo {

	public static final String CNSOUTHWINGPLUGINRTC = "音视频插件!";
	public static String[] CNSOUTHWINGPLUGINRTC_LIBRARIES = new String[] { "libjingle_peerconnection_so.so", };

}
