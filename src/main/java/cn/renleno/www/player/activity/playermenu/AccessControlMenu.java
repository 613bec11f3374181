/*
 * Shows a dialog for editing a door-opening time and a controller id, pre-filled from
 * SharedPreferencesHelper. Both values are saved only when they pass validation. build inflates
 * the layout, stores the two EditTexts in static fields and wires one listener to both buttons.
 * The listener reads those static fields, so it acts on whichever dialog build created most
 * recently.
 */
package cn.renleno.www.player.activity.playermenu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.CustomAlertDialog;
import cn.renleno.www.player.R;
import cn.renleno.www.playercomponents.util.SharedPreferencesHelper;

public class AccessControlMenu {
	private static EditText time;
	private static EditText controlId;
	
	public static void build(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.setaccesscontrollayout, null);
        AlertDialog d = new CustomAlertDialog.Builder(context).setView(ll).show();
        
        time = (EditText) ll.findViewById(R.id.ed_time);
        controlId = (EditText) ll.findViewById(R.id.ed_controlid);
        
        SetPowerOnoffListener sl = new SetPowerOnoffListener(context,d);
        ll.findViewById(R.id.confirm).setOnClickListener(sl);
    	ll.findViewById(R.id.cancel).setOnClickListener(sl);
		
    	// Appending "" turns the stored number into text for setText.
    	time.setText(SharedPreferencesHelper.getOpenTime(context) + "");
    	controlId.setText(SharedPreferencesHelper.getControl(context));
	}
	
	private static class SetPowerOnoffListener implements View.OnClickListener
    {
		Context context;
		AlertDialog d;

		public SetPowerOnoffListener(Context context, AlertDialog d){
			this.context = context;
			this.d = d;
		}

		@Override
		public void onClick(View v) {
			int timeInt;
			switch (v.getId()) {
			case R.id.cancel:
				d.cancel();
				break;
			case R.id.confirm:
				try {
					timeInt = Integer.parseInt(time.getText().toString());
				} catch (NumberFormatException e) {
					// an empty or non-numeric entry is treated as out of range
					timeInt = 0;
				}
				String controlStr = controlId.getText().toString();
				// Checks run in order: a blank id is reported first, then a time outside 1..50.
				// For example, 0 or 51 is refused, while 50 is saved.
				if (controlStr.trim().equals("")) {
					Toast.makeText(context, "控制器id不能为空！！", Toast.LENGTH_SHORT).show();
				} else if (timeInt > 50 || timeInt <= 0) {
					Toast.makeText(context, "开门时间太长或者太短！！", Toast.LENGTH_SHORT).show();
				} else {
					// Both values are written only when both checks pass; on any failure the
					// dialog stays open so the input can be corrected.
					SharedPreferencesHelper.setOpenTime(context, timeInt);
					SharedPreferencesHelper.setControl(context, controlStr);
					Toast.makeText(context, "保存成功！！", Toast.LENGTH_SHORT).show();
					d.cancel();
				}
				break;
			default:
				break;
			}
		}
    }
}
