package cn.renleno.www.player.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.renleno.www.player.activity.base.fragment.SettingLogFragment;

/**
 * The player's log on a screen of its own: the log tab of the settings screen, full size.
 */
public class LogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingLogFragment())
                    .commit();
        }
    }
}
