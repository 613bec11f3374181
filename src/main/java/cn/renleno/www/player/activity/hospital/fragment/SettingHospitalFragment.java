/*
 * Hospital settings tab built on BaseSettingFragment: it supplies its layout id, and initView
 * attaches click handlers to three buttons found in the given view. Each button opens its own menu
 * by passing the host activity to that menu's static build method. onCreate fetches the
 * ConfigurationManager from ManagerProvider.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.fragment.BaseSettingFragment;
import cn.renleno.www.player.activity.base.menu.AccessControlMenu;
import cn.renleno.www.player.activity.hospital.menu.PlayerSetSosButtonMenu;
import cn.renleno.www.player.activity.hospital.menu.SyncInformationMenu;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;

public class SettingHospitalFragment extends BaseSettingFragment {

	private ConfigurationManager config;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast relies on ManagerProvider returning a ConfigurationManager for the
		// CONFIGMANAGER key. The field is set before the view exists, since onCreate runs before
		// the fragment creates its view.
		config = (ConfigurationManager) ManagerProvider
				.getManager(ManagerProvider.CONFIGMANAGER);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_tab_hospital;
	}

	@Override
	public void initView(View view) {
		getMore(view);
	}

	private void getMore(View v) {
		final Button set_sos_key = (Button) v
				.findViewById(R.id.hospital_set_sos_key);
		final Button sync_information = (Button) v
				.findViewById(R.id.hospital_sync_information);
		final Button accessControl = (Button) v
				.findViewById(R.id.hospital_accessControl);
		// getActivity() is read when the button is clicked, so each menu is built on whichever
		// activity hosts the fragment at that moment.
		set_sos_key.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayerSetSosButtonMenu.build(SettingHospitalFragment.this.getActivity());
			}
		});
		sync_information.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SyncInformationMenu.build(SettingHospitalFragment.this.getActivity());
			}
		});
		accessControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccessControlMenu.build(SettingHospitalFragment.this.getActivity());
			}
		});
	}
}
