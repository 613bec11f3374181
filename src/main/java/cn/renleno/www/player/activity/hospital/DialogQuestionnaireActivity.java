/*
 * Hosts one of two questionnaire fragments, chosen by the "arg" extra, and hands each the "id" and
 * "netType" extras. onCreate reads the extras before init_date so the fragment receives them. Any
 * other tag closes the screen at once. Back handling depends on the tag: the first questionnaire
 * needs a second back press within two seconds, while any other tag exits on one press. Every exit
 * path goes through finish, so the caller gets RESULT_OK.
 */
package cn.renleno.www.player.activity.hospital;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.activity.hospital.fragment.DialogQuestionnaireFragment;
import cn.renleno.www.player.activity.hospital.fragment.DialogQuestionnaireFragment2;

public class DialogQuestionnaireActivity extends BaseActivity {
    private FragmentTransaction transaction;
    private String idValue;
    private String netType;
    private String tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvlayout);
        Intent intent = getIntent();
        String fragTag = intent.getStringExtra("arg");
        idValue = intent.getStringExtra("id");
        netType = intent.getStringExtra("netType");
        init_date(fragTag);
    }

    /**
     * The tag is kept for onBackPressed. The constant is compared on the left, so a missing extra
     * (null) falls into the else branch and finishes.
     */
    private void init_date(String arg) {
        tag = arg;
        if("MODULE_QUESTIONNAIRE".equals(arg)){
            DialogQuestionnaireFragment baseFragment = new DialogQuestionnaireFragment();
            baseFragment.setIdValue(idValue);
            baseFragment.setNetType(netType);
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.tabcontent, baseFragment);
            transaction.commit();
        }else if("MODULE_QUESTIONNAIRE_2".equals(arg)){
            DialogQuestionnaireFragment2 baseFragment = new DialogQuestionnaireFragment2();
            baseFragment.setIdValue(idValue);
            baseFragment.setNetType(netType);
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.tabcontent, baseFragment);
            transaction.commit();
        }else {
            finish();
            return;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back while the fragment manager holds exactly one back-stack entry closes the
        // screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.getFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private long lastTime;

    @Override
    public void onBackPressed() {
        if("MODULE_QUESTIONNAIRE".equals(tag)){
            // 两秒内再次按返回才退出
            long cTime=System.currentTimeMillis();
            // lastTime starts at 0, so the first press always shows the toast and records its
            // time. A press 1500 ms later exits; one 2500 ms later only shows the toast again and
            // restarts the window.
            if((cTime-lastTime)<2000L){
                super.onBackPressed();
            }else {
                Toast.makeText(this, getResources().getString(R.string.Return_home_page), Toast.LENGTH_SHORT).show();
                lastTime=cTime;
            }
        }else {
            super.onBackPressed();
        }

    }

    @Override
    public void finish() {
        // The result is set before super.finish so it reaches the caller, including when init_date
        // rejects the tag.
        setResult(RESULT_OK);
        super.finish();
    }
}
