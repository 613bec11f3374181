/*
 * Declares native entry points for video body and face detection: init from model paths and a
 * directory, detection on a gray frame returning text, clear and finalize.
 */
package com.weltarix.processor;

public class NativeBodyFaceVideoProcessor 
{
	public static native boolean BodyFaceVideoInit(String fn_body, 
	        String fn_face, 
	        String fn_lface, 
	        String fn_rface, 
	        String fn_face_rollp, 
	        String fn_face_rolln, 
	        String fn_dir,
	        Object context);

	public static native String BodyFaceVideoDetect(byte[] source_gray_data, int source_width, 
	        int source_height, 
	        float timeInterval, 
	        float bodyThreshold, 
	        float faceThreshold);

	public static native boolean BodyFaceVideoClear(); 
	public static native boolean BodyFaceVideoFinalize(); 
}
