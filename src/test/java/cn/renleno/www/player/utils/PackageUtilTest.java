/*
 * Checks PackageUtil's installed-app and version lookups against Robolectric's package manager.
 */
package cn.renleno.www.player.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {

    @Test
    public void companionAppCountsAsInstalledOnlyWhenThePackageManagerKnowsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // The running app's own package is registered with the package manager.
        assertTrue(PackageUtil.checkAppInstalled(context, context.getPackageName()));
        // A package not registered with the package manager counts as not installed.
        assertFalse(PackageUtil.checkAppInstalled(context, "cn.renleno.printer"));
    }

    @Test
    public void missingAppHasVersionCodeZeroAndNoVersionName() {
        Context context = RuntimeEnvironment.getApplication();
        // A missing package gives 0 for the version code and null for the version name, not an
        // exception.
        assertEquals(0, PackageUtil.getVersionCode(context, "cn.renleno.checkcard"));
        assertEquals(null, PackageUtil.getVersionName(context, "cn.renleno.checkcard"));
    }
}
