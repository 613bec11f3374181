/*
 * A dialog menu with a list of five entries and a content area whose child fragment changes with
 * the chosen entry. When a password is configured, the list stays hidden behind a password panel
 * until the right text is entered. That panel shows the time, the connection state and the server
 * address, refreshed every five seconds. A delayed MENU_ID message dismisses the dialog, and each
 * touch reported by MenuView pushes it back. Item clicks hide the previous fragment and add or
 * show the chosen one, cached by string resource id. The exit entry dismisses the dialog and asks
 * the activity to exit.
 */
package cn.renleno.www.player.menu;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.ServerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MenuDialog extends DialogFragment implements UniversalRecyclerAdapter.OnItemClickLitener, MenuView.OnTouchEven,
		Handler.Callback {
	private Context mContext;
	private FragmentManager mFM;

    private RecyclerView title;
	private MenuView menu;
	/**
	 * String resource id of the entry whose fragment is shown. It starts as menu_state.
	 */
	private int lastTag=0;
	/**
	 * Row that currently shows the arrow marker.
	 */
	View lastView ;
	private List<ListDataBean> datas = new ArrayList<>();

	/**
	 * Child fragments keyed by their menu entry's string resource id.
	 */
	private SparseArray<Fragment> fragmentMap = new SparseArray<>();
	/**
	 * Every message this handler receives dismisses the dialog; only MENU_ID is sent to it.
	 */
	private Handler handler = new Handler(this);

	Timer refreshDataTimer;

	/**
	 * Milliseconds without touch before auto-dismiss; -1 turns auto-dismiss off.
	 */
	private int dismissDelay;
	private View passwordView;
	private EditText passwordet;
	private Button passwordConfirm;
	private ConfigurationManager config;
	private TextView time;
	private TextView online;
	private TextView serverip;
	private ServerManager servermanager;

	public static MenuDialog newInstance(Context context) {
		 
        MenuDialog fragment= new MenuDialog();
		// onCreateView and the exit entry cast this context to PlayerActivity, so it must be one.
		fragment.mContext = context;
 		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext == null) {
			mContext = getActivity();
		}
		// The style must be set in onCreate, before the dialog is built.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
		config = (ConfigurationManager) ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
		servermanager = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		initDatas();
		dismissDelay = config.getMenuDelayDismissTime();
		if (dismissDelay != -1) {
			// Starts the first auto-dismiss countdown; isTouch restarts it.
			handler.sendEmptyMessageDelayed(MENU_ID, dismissDelay);
		}

	}

	private void initDatas() {
		// Must match the first entry, since that entry's fragment and arrow are shown first.
		lastTag = R.string.menu_state;
	    // Each entry's string resource id doubles as its view tag, its fragmentMap key and its
	    // case in onItemClick.
	    datas.add(new ListDataBean(getString(R.string.menu_state), R.string.menu_state));
		datas.add(new ListDataBean(getString(R.string.menu_setting), R.string.menu_setting));
		datas.add(new ListDataBean(getString(R.string.menu_control), R.string.menu_control));
		datas.add(new ListDataBean(getString(R.string.menu_log), R.string.menu_log));
		datas.add(new ListDataBean(getString(R.string.menu_exit), R.string.menu_exit));
	}
	DisplayMetrics mMetrics;
	@Override
	public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
		// The screen size read here is used in onStart to size the window.
		mMetrics = new DisplayMetrics();
		((PlayerActivity) mContext).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		menu = (MenuView) inflater.inflate(R.layout.fragment_menu, container, false);
		menu.setOnTouchEven(this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		title = (RecyclerView)menu.findViewById(R.id.fragment_menu_title);
		title.setLayoutManager(linearLayoutManager);
		
		// The flag is worked out again from the stored password each time the view is created, so
		// a password change applies the next time the menu opens.
		if(!TextUtils.isEmpty(config.getPassword())){
			config.setIsSetPassword(true);
		}else{
			config.setIsSetPassword(false);
		}
		
		// The status views are looked up only in password mode. Otherwise time stays null, and
		// onStart uses that to skip the timer.
		if( config.getIsSetPassword() ){
             time = (TextView)menu.findViewById(R.id.time);
			online = (TextView)menu.findViewById(R.id.online);
			serverip = (TextView)menu.findViewById(R.id.serverip);
			passwordView= menu.findViewById(R.id.fragment_menu_password);
			passwordView.setVisibility(View.VISIBLE);

			passwordet = (EditText) menu.findViewById(R.id.fragment_menu_passwordet);
			passwordConfirm = (Button) menu.findViewById(R.id.fragment_menu_confirm);
			passwordConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The configured password reveals the list. While the server is offline, a
					// fixed service string also unlocks it.
					if(passwordet.getText().toString().equals(config.getPassword())) {
						passwordView.setVisibility(View.GONE);
						title.setVisibility(View.VISIBLE);
					}else if(!servermanager.isOnline() && passwordet.getText().toString().equals("SERVICE_PASSWORD")){
						passwordView.setVisibility(View.GONE);
						title.setVisibility(View.VISIBLE);
					}else {
						Toast.makeText(mContext,mContext.getResources().getString(R.string.config_password_error),Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Fills the panel right away; the timer started in onStart keeps it up to date.
			SimpleDateFormat formatter    =   new SimpleDateFormat    ("yyyy-MM-dd HH:mm:ss");
			String    systemTime  =   formatter.format(new Date());
			time.setText(systemTime);
			if(servermanager != null ){
				if(servermanager.isOnline()){
					online.setText(getString(R.string.info_connected));
				}else {
					online.setText(getString(R.string.info_not_connected));
				}
				if(!TextUtils.isEmpty(servermanager.getServerIp()))
						serverip.setText(servermanager.getServerIp()+":"+servermanager.getServerPort());
			}
			// The list stays hidden until the password is accepted.
			title.setVisibility(View.GONE);
		}
		// Hides the navigation bar in immersive mode while the menu is open.
		menu.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		return menu;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		//消除默认的背景
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//设置高宽
		int moreMin = Math.min(mMetrics.widthPixels /2, mMetrics.heightPixels / 2);
		window.setLayout((int) (moreMin * 1.68), moreMin);

		if( time != null) {
			// A previous timer is cancelled first so that restarting the dialog does not leave two
			// timers running.
			if (refreshDataTimer != null) {
				refreshDataTimer.cancel();
			}
			refreshDataTimer = new Timer();
			refreshDataTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on a background thread, so the view updates are posted to the
					// UI thread.
					time.post(new Runnable() {
						@Override
						public void run() {
							SimpleDateFormat formatter = new SimpleDateFormat    ("yyyy-MM-dd HH:mm:ss");
							String systemTime = formatter.format(new Date());
							time.setText(systemTime);

							if(servermanager != null ){
								if(servermanager.isOnline()){
									online.setText(getString(R.string.info_connected));
								}else {
									online.setText(getString(R.string.info_not_connected));
								}
								if(!TextUtils.isEmpty(servermanager.getServerIp()))
									serverip.setText(servermanager.getServerIp()+":"+servermanager.getServerPort());
							}
						}
					});
				}
			}, 0 , 5000);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		UniversalRecyclerAdapter<ListDataBean> adapter= new UniversalRecyclerAdapter<ListDataBean>(R.layout.fragment_menu_item, mContext, datas) {
			@Override
			public void setContent(ViewHolder viewHolder, ListDataBean data, int position) {
				// Row 0 gets the arrow because its fragment is the one shown first. Saving the
				// view lets the first switch clear that arrow.
				if(position==0) {
					lastView=viewHolder.getItemView();
					lastView.findViewById(R.id.menu_item_arrow).setVisibility(View.VISIBLE);
				}
				// onItemClick reads this tag to know which entry was chosen.
				viewHolder.getItemView().setTag(data.content_id);
    			viewHolder.setText(R.id.menu_item_text, data.content);
			}
		};
		adapter.setOnItemClickLitener(this);
		title.setAdapter(adapter);
		//默认方式：创建fragment并显示
		fragmentMap.put(R.string.menu_state, InfoFragment.newInstance(mContext));
        mFM = getChildFragmentManager();
		mFM.beginTransaction().add(R.id.fragment_menu_content,fragmentMap.get(R.string.menu_state)).commit();
	}

	@Override
	public void onDestroyView() {
		// Drops the pending auto-dismiss message so it cannot fire after the view is gone.
		handler.removeCallbacksAndMessages(null);
		if( mContext != null)mContext = null;
		if( lastView != null)lastView = null;
		// Stops the status refresh; otherwise the timer thread would keep posting to views that
		// are gone.
		if(refreshDataTimer != null){
			refreshDataTimer.cancel();
			refreshDataTimer = null;
		}

		fragmentMap.clear();
        super.onDestroyView();
	}

	@Override
	public void onItemClick(View view, int position) {
		int currentTag = (int) view.getTag();
		if (lastTag != currentTag) {
			// Clears the arrow from the previously selected row.
			if(lastView!=null){
				lastView.findViewById(R.id.menu_item_arrow).setVisibility(View.GONE);
				lastView=null;
			}
			Fragment temp = null ;
			FragmentTransaction mFT = mFM.beginTransaction();
			switch (currentTag) {
				case R.string.menu_control:
					temp = fragmentMap.get(currentTag);
					if (temp==null) {
						temp = ControlFragment.newInstance(mContext);
						fragmentMap.put(currentTag,temp);
					}
					break;
				case R.string.menu_exit:
					// Exit returns before lastTag is updated, because the dialog is closing.
					dismiss();
					((PlayerActivity) mContext).exit();
                    return;
				case R.string.menu_log:
					temp = fragmentMap.get(currentTag);
					if (temp==null) {
						temp = LogFragment.newInstance(mContext);
						fragmentMap.put(currentTag,temp);
					}
					break;
				case R.string.menu_setting:
					temp = fragmentMap.get(currentTag);
					if (temp==null) {
						temp = SettingFragment.newInstance(mContext);
						fragmentMap.put(currentTag,temp);
					}

					break;
				case R.string.menu_state:
					temp = fragmentMap.get(currentTag);
					if (temp==null) {
						temp = InfoFragment.newInstance(mContext);
						fragmentMap.put(currentTag,temp);
					}
					break;
				default:
					break;
			}

			// A fragment is added on its first selection and only shown after that, so hidden
			// fragments keep their state.
			if (!temp.isAdded()) {
				mFT.hide(fragmentMap.get(lastTag)).add(R.id.fragment_menu_content, temp).commit();
			} else {
				mFT.hide(fragmentMap.get(lastTag)).show(temp).commit();
			}
			view.findViewById(R.id.menu_item_arrow).setVisibility(View.VISIBLE);
			lastView=view;
		}
		lastTag = currentTag;
	}
	@Override
	public void isTouch(boolean isTouch) {

		if(dismissDelay!= -1){
			handler.removeMessages(MENU_ID);
			handler.sendEmptyMessageDelayed(MENU_ID,dismissDelay);
		}
	}
	public static final int MENU_ID = 1;
	@Override
	public boolean handleMessage(Message msg) {
		// Allowing state loss lets the dismiss go through even if the activity has already saved
		// its state.
		dismissAllowingStateLoss();
		return false;
	}
}
