/*
 * Shows four light toggles, each a RelativeLayout button paired with a LinearLayout whose
 * background shows its state. onCreateView inflates the layout, looks up all eight views and makes
 * the fragment the click listener of every button. A click flips that button's selected flag and
 * swaps its paired background. The view's selected flag is the only on/off state kept, and
 * onDestroyView drops every view reference, so clicks are only handled while a view exists.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.renleno.www.player.R;

public class LightingControlFragment extends Fragment implements View.OnClickListener{

	
	private LinearLayout bedLightBg;
	private LinearLayout toiletLightBg;
	private LinearLayout dropLightBg;
	private LinearLayout nightLightBg;
	
	private RelativeLayout bedLightBt;
	private RelativeLayout toiletLightBt;
	private RelativeLayout dropLightBt;
	private RelativeLayout nightLightBt;
	private static LightingControlFragment fragment;
	/**
	 * Returns one instance held in a static field: the first call creates it and every later call
	 * returns that same object, so its fields are shared by every caller.
	 */
	public static LightingControlFragment newInstance() {
		if (fragment == null)
			fragment = new LightingControlFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.light_control_layout, container,false);
		bedLightBt=(RelativeLayout)view.findViewById(R.id.bed_light);
		toiletLightBt=(RelativeLayout)view.findViewById(R.id.toilet_light);
		dropLightBt=(RelativeLayout)view.findViewById(R.id.drop_light);
		nightLightBt=(RelativeLayout)view.findViewById(R.id.night_light);
		
		bedLightBg=(LinearLayout)view.findViewById(R.id.bed_light_backg);
		toiletLightBg=(LinearLayout)view.findViewById(R.id.toilet_light_backg);
		dropLightBg=(LinearLayout)view.findViewById(R.id.drop_light_backg);
		nightLightBg=(LinearLayout)view.findViewById(R.id.night_light_backg);
		
		bedLightBt.setOnClickListener(this);
		toiletLightBt.setOnClickListener(this);
		dropLightBt.setOnClickListener(this);
		nightLightBt.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		bedLightBg=null;
		toiletLightBg=null;
		dropLightBg=null;
		nightLightBg=null;
		bedLightBt=null;
		toiletLightBt=null;
		dropLightBt=null;
		nightLightBt=null;
	}

	@Override
	public void onClick(View v) {
		// Each branch reads the flag before writing it, so a click inverts it. A selected button
		// turns off and gets scene_mode_back_b; an unselected one turns on and gets
		// scene_mode_back_a. Ids other than the four buttons change nothing.
		if(v.getId()==R.id.bed_light){
			if(bedLightBt.isSelected()){
				bedLightBt.setSelected(false);
				bedLightBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				bedLightBt.setSelected(true);
				bedLightBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}else if(v.getId()==R.id.toilet_light){
			if(toiletLightBt.isSelected()){
				toiletLightBt.setSelected(false);
				toiletLightBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				toiletLightBt.setSelected(true);
				toiletLightBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}else if(v.getId()==R.id.drop_light){
			if(dropLightBt.isSelected()){
				dropLightBt.setSelected(false);
				dropLightBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				dropLightBt.setSelected(true);
				dropLightBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}else if(v.getId()==R.id.night_light){
			if(nightLightBt.isSelected()){
				nightLightBt.setSelected(false);
				nightLightBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				nightLightBt.setSelected(true);
				nightLightBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}
		
	}

}
