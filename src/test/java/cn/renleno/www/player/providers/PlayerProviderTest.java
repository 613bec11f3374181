/*
 * Checks PlayerProvider the way other apps reach it through the content resolver, plus the AIDL
 * action handler behind it. The provider is registered under its authority before each test.
 * call("serverip") is checked against the preferences, and the binder from a query cursor is
 * checked against the device id. The TTS action is sent to IAidlCommonImpl directly.
 */
package cn.renleno.www.player.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.renleno.common.ipc.IAidlCommon;
import cn.renleno.common.ipc.bean.CallModel;
import cn.renleno.common.ipc.contants.Action;
import cn.renleno.www.player.global.DataProvider;

/**
 * PlayerProvider as companion apps reach it through the content resolver: call("serverip") and
 * query(), whose cursor carries the AIDL binder.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerProviderTest {
    /**
     * Must match the authority the provider is registered under, or the resolver finds nothing at
     * this URI.
     */
    private static final String AUTHORITY = "cn.renleno.www.player.providers.PlayerProvider";
    private static final Uri URI = Uri.parse("content://" + AUTHORITY);
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric doesn't start providers on its own, so this registers one with the resolver.
        Robolectric.setupContentProvider(PlayerProvider.class, AUTHORITY);
    }

    @Test
    public void serverIpCallAnswersBothSavedServers() {
        // commit() writes at once, so the provider reads both addresses on the call below.
        app.getSharedPreferences("player", Context.MODE_PRIVATE).edit()
                .putString("server_ip", "127.0.0.1").putString("second_server_ip", "127.0.0.2").commit();

        Bundle answer = app.getContentResolver().call(URI, "serverip", null, null);

        // The primary server comes first and the second server after it.
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), answer.getStringArrayList("serverip"));
    }

    @Test
    public void queryCursorCarriesTheBinderThatAnswersTheDeviceId() throws Exception {
        // A query with no projection or selection still has to return a cursor.
        Cursor cursor = app.getContentResolver().query(URI, null, null, null, null);
        assertNotNull(cursor);

        // The binder is stored under "value" in the cursor's extras and wrapped as the AIDL
        // interface.
        IAidlCommon binder = IAidlCommon.Stub.asInterface(cursor.getExtras().getBinder("value"));
        Bundle answer = binder.doAction(Action.GET_DEVICE_ID.toString(), new Bundle());

        // The value comes back with a null default, so a missing answer fails against the real
        // device id.
        assertEquals(DataProvider.getInstance().getDeviceId(),
                cn.renleno.common.ipc.BundleKit.getValue(answer, (String) null));
    }

    @Test
    public void addAndSpeakAnswersTrueForACallModel() throws Exception {
        CallModel call = new CallModel();
        call.setCallDescribe("Please come to room 3");
        Bundle request = new Bundle();
        request.putParcelable("value", call);

        // Calls the shared handler directly, without going through the provider.
        Bundle answer = IAidlCommonImpl.getInstance().doAction(Action.TTS_ADD_AND_SPEAK.toString(), request);

        // The default is FALSE, so the test passes only if the handler puts TRUE in its answer.
        assertEquals(Boolean.TRUE, cn.renleno.common.ipc.BundleKit.getValue(answer, Boolean.FALSE));
    }
}
