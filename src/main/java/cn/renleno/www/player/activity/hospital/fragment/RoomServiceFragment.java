/*
 * Shows four room-service requests as toggles, each a RelativeLayout button paired with a
 * LinearLayout background. onCreateView inflates the layout, looks up the eight views and
 * registers the fragment as the listener of all four buttons. A click flips that button's selected
 * flag and swaps its paired background. onDestroyView clears every view reference, so the selected
 * flags are the only state and they do not outlast the view.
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

public class RoomServiceFragment extends Fragment implements View.OnClickListener{
	
	private LinearLayout sweepLayoutBg;
	private LinearLayout bagnioLayoutBg;
	private LinearLayout wakeUpLayoutBg;
	private LinearLayout washClothesLayoutBg;
	
	private RelativeLayout sweepLayout;
	private RelativeLayout bagnioLayout;
	private RelativeLayout wakeUpLayout;
	private RelativeLayout washClothesLayout;
	
	private static RoomServiceFragment fragment;
	/**
	 * The first call creates the instance and stores it statically. Every later call returns that
	 * same object, so callers share one fragment and its fields.
	 */
	public static RoomServiceFragment newInstance() {
		if (fragment == null)
			fragment = new RoomServiceFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.room_service_layout, container,false);
		
		sweepLayout=(RelativeLayout)view.findViewById(R.id.sweep);
		bagnioLayout=(RelativeLayout)view.findViewById(R.id.bagnio);
		wakeUpLayout=(RelativeLayout)view.findViewById(R.id.wake_up);
		washClothesLayout=(RelativeLayout)view.findViewById(R.id.wash_clothes);
		
		
		sweepLayoutBg=(LinearLayout)view.findViewById(R.id.sweep_backg);
		bagnioLayoutBg=(LinearLayout)view.findViewById(R.id.bagnio_backg);
		wakeUpLayoutBg=(LinearLayout)view.findViewById(R.id.wake_up_backg);
		washClothesLayoutBg=(LinearLayout)view.findViewById(R.id.wash_clothes_backg);
		
		sweepLayout.setOnClickListener(this);
		bagnioLayout.setOnClickListener(this);
		wakeUpLayout.setOnClickListener(this);
		washClothesLayout.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		sweepLayout=null;
		bagnioLayout=null;
		wakeUpLayout=null;
		washClothesLayout=null;
		sweepLayoutBg=null;
		bagnioLayoutBg=null;
		wakeUpLayoutBg=null;
		washClothesLayoutBg=null;
	}

	@Override
	public void onClick(View v) {
		
		// Checks the current flag first so each click toggles. A selected button is cleared and
		// its background set to scene_mode_back_b; an unselected one is selected with
		// scene_mode_back_a. Clicks from any other id are ignored.
		if(v.getId()==R.id.sweep){
			if(sweepLayout.isSelected()){
				sweepLayout.setSelected(false);
				sweepLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				sweepLayout.setSelected(true);
				sweepLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}else if(v.getId()==R.id.bagnio){
			if(bagnioLayout.isSelected()){
				bagnioLayout.setSelected(false);
				bagnioLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				bagnioLayout.setSelected(true);
				bagnioLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}else if(v.getId()==R.id.wake_up){
			if(wakeUpLayout.isSelected()){
				wakeUpLayout.setSelected(false);
				wakeUpLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				wakeUpLayout.setSelected(true);
				wakeUpLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}else if(v.getId()==R.id.wash_clothes){
			if(washClothesLayout.isSelected()){
				washClothesLayout.setSelected(false);
				washClothesLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				washClothesLayout.setSelected(true);
				washClothesLayoutBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}
	}
}
