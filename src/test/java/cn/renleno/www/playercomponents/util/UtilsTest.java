/*
 * Round-trips an evaluator reply through Utils.pack and PackageUtils.unPackageEvaluate and expects
 * the same text back, so both sides must use the same charset.
 */
package cn.renleno.www.playercomponents.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void evaluatorReplyIsPackedInTheCharsetTheEvaluatorReads() {
        String reply = "D,1,评价成功,5,E";

        byte[] packet = Utils.pack(reply);

        assertEquals(reply, PackageUtils.unPackageEvaluate(packet));
    }
}
