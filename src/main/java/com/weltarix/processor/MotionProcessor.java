/*
 * Runs native motion detection on raw frame data at a fixed normalized 320x180 resolution through
 * a lazily created singleton. motionDetect2 parses the result and scales the rectangles back to
 * frame size. motionDetect returns the native XML without scaling, and motionfinalize releases
 * native state.
 */
package com.weltarix.processor;

import com.weltarix.data.ImageStruct;

import java.util.ArrayList;

public class MotionProcessor
{
    private int normalizedWidth=320;
    private int normalizeHeight=180;
    private static MotionProcessor sInstance;

    public static MotionProcessor getInstance()
    {
        if (sInstance == null)
        {
            synchronized (MotionProcessor.class)
            {
                sInstance = new MotionProcessor();
            }
        }
        return sInstance;
    }
    public ArrayList<ImageStruct.ImageResult.Rectangle> motionDetect2(ImageHolder imageHolderSrc,float threshold,float timeInterval)
    {
        int source_width = imageHolderSrc.getWidth16();
        int source_height = imageHolderSrc.getHeight();

        // Raw image data is passed rather than a gray conversion, along with the normalized size
        // the native side works at.
        String outputXML = NativeMotionProcessor.MotionDetect(imageHolderSrc.getImageData(), source_width, source_height, timeInterval, threshold, normalizedWidth, normalizeHeight);
        ImageStruct.ImageResult imageResult = new ImageStruct.ImageResult();
        imageResult.parseXML(outputXML);
        // Scale factors map normalized coordinates to the 16-aligned frame width and to the
        // height. Example: width16 1280 and height 720 give 4.0 and 4.0, so a left edge of 10
        // becomes 40; results are truncated by the int cast.
        float x_phase = (source_width*1.0f)/normalizedWidth;
        float y_phase = (source_height*1.0f)/normalizeHeight;
        for(ImageStruct.ImageResult.Rectangle rectangle:imageResult.mListRect) {
            rectangle.mRect_left = (int)(rectangle.mRect_left * x_phase);
            rectangle.mRect_right = (int)(rectangle.mRect_right * x_phase);
            rectangle.mRect_top = (int)(rectangle.mRect_top * y_phase);
            rectangle.mRect_bottom = (int)(rectangle.mRect_bottom * y_phase);
        }
        return imageResult.mListRect;
    }

    public String motionDetect(ImageHolder imageHolderSrc,float threshold,float timeInterval)
    {
        int source_width = imageHolderSrc.getWidth16();
        int source_height = imageHolderSrc.getHeight();

        String outputXML = NativeMotionProcessor.MotionDetect(imageHolderSrc.getImageData(), source_width, source_height, timeInterval, threshold, normalizedWidth, normalizeHeight);

        return outputXML;
    }

    public void motionfinalize()
    {
        NativeMotionProcessor.MotionDetectFinalize();
    }
}
