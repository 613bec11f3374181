/*
 * Hosts one questionnaire fragment and passes the base activity's insert and web-address callbacks
 * on to it. onCreate reads the "arg", "id" and "netType" extras. Only an arg of
 * "MODULE_QUESTIONNAIRE" builds and shows the fragment; any other value finishes the activity at
 * once. While the questionnaire is shown, leaving by back needs two presses within 2000 ms. Back
 * is ignored entirely while insert is true.
 */
package cn.renleno.www.player.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BackMainPageBaseActivity;
import cn.renleno.www.player.activity.base.BaseFragment;
import cn.renleno.www.player.activity.fragment.DialogQuestionnaireFragment;

/**
 * 网络问卷Activity
 */
public class DialogActivity extends BackMainPageBaseActivity {
    private BaseFragment baseFragment;
    private FragmentTransaction transaction;
    private String tag; // Fragment标签
    private String idValue;
    private String netType; // 问卷内容
    /**
     * Time of the last back press that showed the toast. Starting at 0 makes the first press fall
     * far outside the 2000 ms window.
     */
    private long lastTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvlayout);

        Intent intent = getIntent();
        String arg = intent.getStringExtra("arg"); // 获取传进值
        idValue = intent.getStringExtra("id");
        netType = intent.getStringExtra("netType");

        init_date(arg);
    }


    /**
     * 加载问卷
     */
    private void init_date(String arg) {
        // Kept so onBackPressed can tell whether the questionnaire branch was taken.
        tag = arg;
        if ("MODULE_QUESTIONNAIRE".equals(arg)) {
            baseFragment = new DialogQuestionnaireFragment();
            // The id and the questionnaire JSON are handed over before the transaction below
            // attaches the fragment.
            baseFragment.setIdValue(idValue);
            baseFragment.setNetType(netType);

            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.tabcontent, baseFragment); // 显示问卷
            transaction.commit();
        } else {
            // With no fragment, every null-guarded forwarding method below does nothing.
            baseFragment = null;
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment is asked first. Because of &&, the base class sees the key only when the
        // fragment returns true, and the result is true only if both handle it.
        return baseFragment.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back with exactly one back-stack entry closes the activity and consumes the
        // event. Any other key release goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() == 1) {// 返回--当前只有1个Fragment
            finish();
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void tvModularToActivity(String str) {

    }

    @Override
    protected void cInsert() {
        super.cInsert();
        if (baseFragment != null) {
            baseFragment.cInsert();
        }
    }

    @Override
    protected void noInset() {
        super.noInset();
        if (baseFragment != null) {
            baseFragment.noInset();
        }
    }

    @Override
    public boolean isServiceIdle() {
        // Always reports busy, whatever state the fragment is in.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (insert) { // 插播处于播放状态时
            return;
        }
        if ("MODULE_QUESTIONNAIRE".equals(tag)) {
            long currentTime = System.currentTimeMillis();
            // Presses at 10000 and 11500 ms differ by 1500, so the second press goes back. At
            // 10000 and 12500 the difference is 2500, so the toast shows again and lastTime moves
            // to 12500.
            if (currentTime - lastTime < 2000) {
                super.onBackPressed();
            } else {  // 点击间隔大于2秒
                Toast.makeText(
                        this,
                        getResources().getString(R.string.Return_home_page),
                        Toast.LENGTH_SHORT).show();
                lastTime = currentTime;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void getWebDataPageUrlSuccess() {
        if (baseFragment != null) {
            baseFragment.setWebDataPageUrl(webDataPageUrl);
            // Passes the address and device id held by the base activity.
            baseFragment.getWebDataPageUrlSuccess(webDataPageUrl, deviceId);
        }
    }

    @Override
    protected void getWebDataPageUrlDefeated() {
        if (baseFragment != null) {
            baseFragment.getWebDataPageUrlDefeated();
        }
    }
}
