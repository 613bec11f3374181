package cn.renleno.www.player.activity.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.renleno.provider.SWProvider;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.service.routines.CommandRoutine;

/**
 * The settings screen's server tab: a new server address and web port, saved there, land in the
 * preferences (player/server_ip, web_port) that the program reads at start and in the address it
 * builds its requests from, and the command routine is restarted; text that is no address is refused and changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingServerTest {

    @Test
    public void savingTheServerTabStoresTheAddressTheProgramReads() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SWProvider.class, "cn.renleno.provider.SWProvider");
        ConfigurationManager config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
        config.setServerIp("localhost");
        config.setWebPort(1);
        // Settings opens over the main screen while PlayerService runs the command routine.
        CommandRoutine commands = new CommandRoutine();
        commands.start();
        ((RoutineManager) ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER)).setCommandRoutine(commands);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_tab_server).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText ip = settings.findViewById(R.id.server_server_ip);
        EditText port = settings.findViewById(R.id.server_server_web_port);
        EditText name = settings.findViewById(R.id.server_player_name);
        assertEquals("localhost", ip.getText().toString());

        name.setText("bed 1");
        ip.setText("no address!");
        port.setText("2");
        settings.findViewById(R.id.server_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences(ConfigurationManager.PREFERENCES_NAME, Context.MODE_PRIVATE);
        assertEquals("http://localhost:1", config.getWebUrl());
        assertEquals("localhost", prefs.getString("server_ip", null));

        ip.setText("127.0.0.1");
        settings.findViewById(R.id.server_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:2", config.getWebUrl());
        assertEquals("127.0.0.1", prefs.getString("server_ip", null));
        assertEquals(2, prefs.getInt("web_port", 0));
        commands.stop();
    }
}
