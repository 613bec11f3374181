/*
 * Checks how BitmapUtil.getImageUrl joins an image path to the web address and leaves full URLs
 * alone.
 */
package cn.renleno.www.player.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitmapUtilTest {

    @Test
    public void relativeImagePathIsJoinedToTheWebUrlWithOneSlash() {
        assertEquals("http://srv:8080/upload/a.png", BitmapUtil.getImageUrl("/upload/a.png", "http://srv:8080/"));
        assertEquals("http://srv:8080/upload/a.png", BitmapUtil.getImageUrl("upload\\a.png", "http://srv:8080"));
    }

    @Test
    public void absoluteImageUrlIsKept() {
        assertEquals("https://cdn/x.jpg", BitmapUtil.getImageUrl("https://cdn/x.jpg", "http://srv:8080"));
    }
}
