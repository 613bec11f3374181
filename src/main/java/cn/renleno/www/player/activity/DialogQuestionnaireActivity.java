/*
 * Hosts one of two questionnaire fragments, chosen by the "arg" intent extra, and passes on the
 * "id" and "netType" extras and the page URL; any other arg finishes at once. Key-down events go
 * to the fragment first. Leaving the first questionnaire needs two back presses within two
 * seconds, and every close returns RESULT_OK.
 */
package cn.renleno.www.player.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.activity.base.BaseFragment;
import cn.renleno.www.player.activity.fragment.DialogQuestionnaireFragment;
import cn.renleno.www.player.activity.fragment.DialogQuestionnaireFragment2;

public class DialogQuestionnaireActivity extends BaseActivity{

	/**
	 * 当前显示的Fragment对象
	 */
	private BaseFragment baseFragment;
	
	/**
	 * Fragment事务
	 */
	private FragmentTransaction transaction;
	
	/**
	 * Holds the arg extra; onBackPressed uses it to apply the double-press rule only to
	 * MODULE_QUESTIONNAIRE.
	 */
	private String tag;
	private String idValue;
	private String netType;
	/**
	 * 上次执行点击返回键时的系统时间毫秒数
	 */
	private long lastTime;
    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvlayout);
		Intent intent =getIntent();
		//从Activity分发过来的标记
        String arg=intent.getStringExtra("arg");
        // Read before init_date so the chosen fragment receives these values.
        idValue =intent.getStringExtra("id");
        netType = intent.getStringExtra("netType");
		init_date(arg);
		// Null when arg matched neither module, in which case finish has already been called.
		if (baseFragment != null) {
			baseFragment.setWebDataPageUrl(getWebDataPageUrl());
		}


	}

	
    /**
	 * 根据标记选择Fragment初始化
	 * @param arg
	 */
	private void init_date(final String arg) {
		tag=arg;
		if ("MODULE_QUESTIONNAIRE".equals(arg)) {
			baseFragment=new DialogQuestionnaireFragment();
			baseFragment.setIdValue(idValue);
			baseFragment.setNetType(netType);
			
			transaction=getFragmentManager().beginTransaction();
			transaction.replace(R.id.tabcontent, baseFragment);
			transaction.commit();
		}else if ("MODULE_QUESTIONNAIRE_2".equals(arg)) {
			baseFragment=new DialogQuestionnaireFragment2();
			baseFragment.setIdValue(idValue);
			baseFragment.setNetType(netType);
			
			transaction=getFragmentManager().beginTransaction();
			transaction.replace(R.id.tabcontent, baseFragment);
			transaction.commit();
		}else {
			baseFragment=null;
			finish();
		}
	}	
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity's own handling runs only if the fragment returns true, and the result is
		// true only when both return true.
		return baseFragment.onKeyDown(keyCode, event) && super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// replace is never added to the back stack here, so this path applies only if exactly one
		// entry exists; otherwise the default handling runs.
		if (keyCode==KeyEvent.KEYCODE_BACK&& getFragmentManager().getBackStackEntryCount() == 1) {
			finish();
			return true;
		}else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (!("MODULE_QUESTIONNAIRE".equals(tag))) {
			super.onBackPressed();
			return;
		}
		long currentTime=System.currentTimeMillis();
		//毫秒时间差超过2秒就Toast提示
		if (currentTime-lastTime<2000) {
			super.onBackPressed();
			return;
		}
		//Resources 资源工具类
		Resources resources=this.getResources();
		//资源方法获取字符串内容
		String string=resources.getString(R.string.Return_home_page);
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
		lastTime=currentTime;
	}



	@Override
	public void finish() {
		// Every close reports RESULT_OK, including the unknown-arg case and back presses.
		setResult(RESULT_OK);
		super.finish();
	}
}
