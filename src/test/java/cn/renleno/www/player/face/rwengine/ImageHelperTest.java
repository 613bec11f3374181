/*
 * Checks rotateYUV420sp on a 2x2 NV21 frame. For a quarter turn or half turn the luma bytes move
 * and the single chroma pair stays at the end. An angle of 45 returns the same bytes.
 */
package cn.renleno.www.player.face.rwengine;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ImageHelperTest {

    /** A 2x2 NV21 frame: luma 1 2 / 3 4, one chroma pair (V=9, U=8). */
    private static final byte[] FRAME = {1, 2, 3, 4, 9, 8};

    @Test
    public void frameTurnedByNinetyDegreesClockwise() {
        // Worked example: turning clockwise puts the left column, read from bottom to top, on top,
        // giving 3 1 over 4 2.
        assertArrayEquals(new byte[]{3, 1, 4, 2, 9, 8}, ImageHelper.rotateYUV420sp(FRAME, 2, 2, 90));
    }

    @Test
    public void frameTurnedByHalfATurn() {
        assertArrayEquals(new byte[]{4, 3, 2, 1, 9, 8}, ImageHelper.rotateYUV420sp(FRAME, 2, 2, 180));
    }

    @Test
    public void frameKeptForAnglesThatAreNoQuarterTurn() {
        assertArrayEquals(FRAME, ImageHelper.rotateYUV420sp(FRAME, 2, 2, 45));
    }
}
