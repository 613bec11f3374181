/*
 * A full-screen container that keeps the screen on and swaps one fragment into R.id.tabcontent,
 * chosen by the "arg" string extra. The chosen arg is kept in tag, so onBackPressed can ask for a
 * double press on the questionnaire screen. onKeyUp closes the activity when the expert screen's
 * single back-stack entry is present.
 */
package cn.renleno.www.player.activity.hospital;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.hospital.fragment.ExpertFragment;
import cn.renleno.www.player.activity.hospital.fragment.HospitalFragment;
import cn.renleno.www.player.activity.hospital.fragment.HospitalizedFragment;
import cn.renleno.www.player.activity.hospital.fragment.QuestionnaireFragment;

/**
 * 按参数显示医院相关Fragment的界面
 */

public class HospitalActivity extends Activity {
    private FragmentTransaction transaction;
    private String tag;
    private long lastTime;
    /**
     * Any message it receives, whatever its content, finishes the activity.
     */
    private Handler mHandler =new Handler(){//收到消息时关闭界面
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tvlayout);
        String arg = getIntent().getStringExtra("arg");
        init_date(arg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void init_date(String arg) {
        // Kept for onBackPressed, which checks it for "questionnaire".
        this.tag=arg;
        if ("hospitaltitle".equals(arg)) {
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.tabcontent,new HospitalFragment());
            transaction.commit();
        } else if ("hospitalized".equals(arg)) {
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.tabcontent,new HospitalizedFragment());
            transaction.commit();

        }else if("expert".equals(arg)){
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.tabcontent,new ExpertFragment());
            // Only the expert fragment goes on the back stack, and that is what the back-stack
            // count of 1 in onKeyUp detects.
            transaction.addToBackStack(null);
            transaction.commit();
        }else if ("cate".equals(arg)){
            // 不做处理
        }else if("setting".equals(arg)){
            // 不做处理
        }else if("questionnaire".equals(arg)) {
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.tabcontent,new QuestionnaireFragment());
            transaction.commit();
        }else {
            // A missing or unknown arg (null matches no branch) closes the activity; "cate" and
            // "setting" keep it open with an empty container.
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With the expert fragment on the stack, back finishes the whole activity at once and
        // returns true, so the fragment is not popped to leave an empty container.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount()==1) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if ("questionnaire".equals(tag)){
            long currentTime = System.currentTimeMillis();
            // Example: a first press at 10000 ms with lastTime 0 shows the toast and stores 10000;
            // a second press at 11500 ms is 1500 ms later, under 2000, so the activity goes back.
            if ( ( currentTime - lastTime ) < 2000){//如果时间间隔小于2S，退出
                super.onBackPressed();
            }else{//弹出提示，刷新时间。
                Toast.makeText(this,"再按一次退出返回主界面",Toast.LENGTH_SHORT).show();
                lastTime = currentTime;
            }
        }else {
            super.onBackPressed();
        }
    }
}
