/*
 * Checks SoftValidate's trial counter and signature check. fresh() clears the singleton's private
 * static instance field by reflection, so each call acts like an app restart. Only the count
 * stored under "expired" in the "register" preferences carries over between instances.
 */
package cn.renleno.www.validate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SoftValidateTest {

    /**
     * The next instance() call builds a new object, which has to read its state from preferences
     * again.
     */
    private static SoftValidate fresh() throws Exception {
        Field instance = SoftValidate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SoftValidate.instance();
    }

    @Test
    public void trialExpiresAfterItsCountAndTheCountSurvivesARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(fresh().isExpired(context));
        context.getSharedPreferences("register", Context.MODE_PRIVATE).edit()
                .putInt("expired", 14400 * 90 - 60).commit();
        SoftValidate validate = fresh();
        assertFalse(validate.isExpired(context));
        assertTrue(validate.isExpired(context));
        assertTrue(fresh().isExpired(context));
    }

    @Test
    public void aSignatureThatDoesNotVerifyDoesNotRegister() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SoftValidate validate = fresh();
        // An arbitrary signature that doesn't verify against the device code must leave
        // isRegistered false.
        validate.setSignature("c2lnbmF0dXJl", context);
        assertFalse(validate.isRegistered(context, validate.getCode("device-1")));
    }
}
