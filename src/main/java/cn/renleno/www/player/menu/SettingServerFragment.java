/*
 * A settings screen for the player name and two server address/port pairs. newInstance or onCreate
 * supplies the context and the shared ConfigurationManager, onCreateView binds the five fields,
 * and onActivityCreated fills them from the configuration, so that call order is needed before the
 * fields are used. Pressing save checks the fields in screen order and stops at the first failure
 * with a toast. Only when all five pass does it write them back to the configuration, point the
 * command routine at the first server and fire the player-name and player-info actions.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.renleno.www.common.network.NetworkHelper;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ConfigurationManager;
import cn.renleno.www.player.manager.RoutineManager;
import cn.renleno.www.player.service.routines.actions.ActionManager;

public class SettingServerFragment extends Fragment implements View.OnClickListener{
    /**
     * Shared configuration from ManagerProvider; it is read to fill the form and written on save.
     */
    private ConfigurationManager config;
    /**
     * Used for every toast and passed to setPlayerLocalName.
     */
    private Context context;
	private EditText playerName;
    private EditText firstAddress;
    private EditText firstPort;
    private EditText secondAddress;
    private EditText secondPort;

    public SettingServerFragment(){
    }

    /**
     * Context and config are set by this factory. When the system recreates the fragment through
     * the no-argument constructor, onCreate fills in whichever of them is still null.
     */
    public static SettingServerFragment newInstance(Context context) {
    	SettingServerFragment newFragment = new SettingServerFragment();
        newFragment.context = context;
        newFragment.config =(ConfigurationManager)ManagerProvider
        		.getManager(ManagerProvider.CONFIGMANAGER);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (this.context == null) {
    	  this.context = getActivity();
      }
      if (this.config == null) {
    	  this.config = (ConfigurationManager)ManagerProvider.getManager(ManagerProvider.CONFIGMANAGER);
      }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      // The view is not attached to the container here (false), because the fragment framework
      // attaches the returned view itself.
      View view = inflater.inflate(R.layout.fragment_setting_server, 
    		  container, false);
      
      this.playerName = (EditText)view.findViewById(
    		  R.id.setting_server_playername);
      this.firstAddress = (EditText)view.findViewById(
    		  R.id.setting_server_firstaddress);
      this.firstPort = (EditText)view.findViewById(
    		  R.id.setting_server_firstport);
      this.secondAddress = (EditText)view.findViewById(
    		  R.id.setting_server_secondaddress);
      this.secondPort = (EditText)view.findViewById(
    		  R.id.setting_server_secondport);
      
      // The save button is the only view given this listener, so onClick does not look at which
      // view was clicked.
      view.findViewById(R.id.setting_server_save).setOnClickListener(this);
      
      return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      this.playerName.setText(this.config.getPlayerLocalName());
      this.firstAddress.setText(this.config.getServerIp());
      this.firstPort.setText(String.format("%d", this.config.getServerPort()));
      this.secondAddress.setText(this.config.getSecondServerIp());
      this.secondPort.setText(String.format("%d", this.config.getSecondServerPort()));
    }

	@Override
	public void onClick(View v) {
		String psn = this.playerName.getText().toString();
		String fac = this.firstAddress.getText().toString();
		String fpc = this.firstPort.getText().toString();
		String sac = this.secondAddress.getText().toString();
		String spc = this.secondPort.getText().toString();
		
		// Only an empty name is rejected; a name of spaces alone passes.
		if(TextUtils.isEmpty(psn)){
			Toast.makeText(this.context, R.string.emptyPlayerName, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		// The address must pass either the IP check or the domain check.
		if(!(NetworkHelper.isIp(fac) || NetworkHelper.isDomain(fac))){
			Toast.makeText(this.context, R.string.invalidaddress, Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		/** 端口号范围1到65535 **/
		int fpn = 0;
		try {
			// The range check rejects 0, negatives and 65536 and above. Text such as 80a or an
			// empty field throws NumberFormatException and shows the same toast. Either way
			// nothing is saved.
			fpn = Integer.parseInt(fpc);
			if(fpn <= 0 || fpn > 65535){
				Toast.makeText(this.context, R.string.invalidport, Toast.LENGTH_LONG)
						.show();
				return;
			}
		} catch (NumberFormatException e) {
			Toast.makeText(this.context, R.string.invalidport, Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
			return;
		}

		// Checked only after the first port passes, so the user sees one error at a time in field
		// order.
		if(!(NetworkHelper.isIp(sac) || NetworkHelper.isDomain(sac))){
			Toast.makeText(this.context, R.string.invalidaddress, Toast.LENGTH_LONG)
					.show();
			return;
		}		
		
		int spn = 0;
		try {
			// Same 1 to 65535 rule as the first port.
			spn = Integer.parseInt(spc);
			if(spn <= 0 || spn > 65535){
				Toast.makeText(this.context, R.string.invalidport, Toast.LENGTH_LONG)
						.show();
				return;
			}
		} catch (NumberFormatException e) {
			Toast.makeText(this.context, R.string.invalidport, Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
			return;
		}

		// Reached only when all five fields are valid, so a failed save leaves the configuration
		// unchanged.
		config.setServerIp(fac);
		config.setServerPort(fpn);
		config.setSecondServerIp(sac);
		config.setSecondServerPort(spn);
		config.setPlayerLocalName(psn, this.context);
		// The remote name is read after the new local name is stored and compared with it to
		// decide whether the name-update action runs.
		String pRemoteName = config.getPlayerRemoteName();
		RoutineManager routineManager = (RoutineManager)
				ManagerProvider.getManager(ManagerProvider.ROUTINEMANAGER);
		// Only the first server goes to the command routine; the second pair is only stored in the
		// configuration.
		routineManager.getCommandRoutine().setServerIp(fac);
		routineManager.getCommandRoutine().setPort(fpn);

		if (!pRemoteName.equals(psn)) {
			ActionManager
					.instance()
					.getHandler(ActionManager.UPDATE_PLAYER_NAME)
					.handle(true, null);
		}
		
		// The player-info report is sent on every successful save, whether or not the name
		// changed.
		ActionManager.instance()
			.getHandler(ActionManager.REPORT_PLAYER_INFO)
			.handle(true, null);
		
		Toast.makeText(this.context, 
				getString(R.string.config_setting_success), 
				Toast.LENGTH_SHORT).show();
	}
	
	
}
