/*
 * Opens every activity the manifest declares, one after another, and gathers the failures instead
 * of stopping at the first. The setup first stores the server address in both the preferences and
 * the configuration manager, registers the content provider, and writes this terminal's player
 * record. intentFor adds the extras each screen expects. A screen fails when it throws, finishes
 * on opening or shows no content; the final assertion lists every failure.
 */
package cn.renleno.www.player.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.models.hospital.playerinfo.PlayerInfo;
import cn.renleno.www.models.hospital.tvplayer.vod.Film;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.helper.hospital.PlayerInfoDbHelper;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.db.PlayerInfoTable;
import cn.renleno.www.player.services.rtc.model.RtcCallModel;

/**
 * Each screen the manifest declares opens: built with the extras its starter in the code gives,
 * created, not finishing, and its layout is in the window. The server address points at this
 * machine, where nothing answers: screens that load data show their empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the values are in place before any screen reads them.
        app.getSharedPreferences("player", Context.MODE_PRIVATE).edit()
                .putString("server_ip", "127.0.0.1").putInt("web_port", 1).commit();
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("127.0.0.1");
        config.setWebPort(1);
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        // What WelcomeActivity prepares before any call: the player table, holding this terminal.
        String deviceId = SystemService.getDeviceId(app);
        config.setPlayerDeviceId(app, deviceId);
        // The helper is given its table before the insert below, which goes through it.
        PlayerInfoDbHelper.getInstance().setPlayerInfo(PlayerInfoTable.getInstance(app));
        PlayerInfo self = new PlayerInfo();
        self.setDeviceId(deviceId);
        self.setCode("6-108");
        self.setName("bed 1");
        PlayerInfoDbHelper.getInstance().insertOrUpdatePlayerInfo(self);

        // GET_ACTIVITIES fills activities with the entries from the manifest.
        ActivityInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failures = new ArrayList<>();
        int opened = 0;
        for (ActivityInfo info : declared) {
            // The part after the last dot; a name without a dot is kept whole, because lastIndexOf
            // returns -1.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
                // setup takes each screen through create, start and resume and makes it visible,
                // so the check below sees its laid-out window.
                Activity activity = Robolectric.buildActivity(type, intentFor(app, type)).setup().get();
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (activity.isFinishing())
                    failures.add(name + ": finishes on opening");
                // TransparentActivity has no layout: it only keeps the task on top.
                else if (!name.equals("TransparentActivity") && (content == null || content.getChildCount() == 0))
                    failures.add(name + ": shows no content");
                else
                    opened++;
            } catch (Throwable e) {
                // Follows the cause chain to the innermost exception, which is usually more
                // telling than a wrapper from the activity controller.
                Throwable cause = e;
                while (cause.getCause() != null)
                    cause = cause.getCause();
                StringWriter trace = new StringWriter();
                cause.printStackTrace(new PrintWriter(trace));
                String[] lines = trace.toString().split("\n");
                // Keeps at most four lines: the exception line and up to three stack frames.
                failures.add(name + ": " + String.join("\n", java.util.Arrays.copyOf(lines, Math.min(4, lines.length))));
            }
        }
        // The message counts every screen tried, for example "2 of 40 screens do not open",
        // followed by each failure.
        assertTrue(failures.size() + " of " + (failures.size() + opened) + " screens do not open:\n"
                + String.join("\n", failures), failures.isEmpty());
    }

    /** The extras each screen's starter gives. */
    private static Intent intentFor(Context context, Class<? extends Activity> type) {
        Intent intent = new Intent(context, type);
        String name = type.getName();
        // Every class in a hospital package gets a title, and the branches below may add more
        // extras.
        if (name.contains(".hospital."))
            intent.putExtra("title", type.getSimpleName());
        if (name.endsWith("hospital.HospitalActivity"))
            intent.putExtra("arg", "hospitaltitle");
        else if (name.endsWith("hospital.DialogQuestionnaireActivity") || name.endsWith("activity.DialogActivity")) {
            intent.putExtra("arg", "MODULE_QUESTIONNAIRE");
            intent.putExtra("id", "1");
        } else if (name.endsWith("hospital.DoctorInfoActivity")) {
            intent.putExtra(" TABULATION_TYPE", "MODULE_DOCTOR_INFO");
            intent.putExtra(" TABULATION_VALUE", "{\"name\":\"Dr\"}");
        } else if (name.endsWith("hospital.VideoPlayerActivity")) {
            intent.putExtra(" TABULATION_TYPE", "MODULE_VOD");
            intent.putExtra(" TABULATION_VALUE", "{\"id\":\"1\",\"name\":\"film\"}");
            intent.putExtra("webDataPageUrl", "http://127.0.0.1:1");
        } else if (name.endsWith("hospital.VideoPlayerActivity2")) {
            intent.putExtra("film", new Film());
            intent.putExtra("webDataPageUrl", "http://127.0.0.1:1");
        } else if (name.startsWith("org.bradarex.apprtc.Call")) {
            intent.putExtra("org.bradarex.apprtc.CALL_RTC_CALL_MODEL", new RtcCallModel("1", new PlayerInfo()));
            intent.putExtra("code", "6-108");
        }
        return intent;
    }
}
