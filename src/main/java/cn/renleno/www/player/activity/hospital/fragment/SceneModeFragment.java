/*
 * Shows four scene modes as independent toggles, each a RelativeLayout button with a LinearLayout
 * background. onCreateView inflates the layout, finds the eight views and registers the fragment
 * as click listener of all four buttons. Clicking flips that button's selected flag and swaps its
 * background. Nothing stops several modes from being selected at once. The view references are
 * cleared in onDestroyView, so the flags live only as long as the view.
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

public class SceneModeFragment extends Fragment implements View.OnClickListener{
	
	private static SceneModeFragment sceneModeFragment;
	
	private RelativeLayout receiveVisitorBt;
	private RelativeLayout openModeBt;
	private RelativeLayout sleepModeBt;
	private RelativeLayout filmModeBt;
	
	private LinearLayout receiveVisitorBg;
	private LinearLayout openModeBg;
	private LinearLayout sleepModeBg;
	private LinearLayout filmModeBg;
	
	/**
	 * Lazily creates a single instance in a static field; later calls return that same object, so
	 * every caller shows the same fragment.
	 */
	public static SceneModeFragment newInstance() {
		if (sceneModeFragment == null)
			sceneModeFragment = new SceneModeFragment();
		return sceneModeFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.scene_model_layout, container,false);
		
		receiveVisitorBt=(RelativeLayout)view.findViewById(R.id.receive_visitor);
		openModeBt=(RelativeLayout)view.findViewById(R.id.open_mode);
		sleepModeBt=(RelativeLayout)view.findViewById(R.id.sleep_mode);
		filmModeBt=(RelativeLayout)view.findViewById(R.id.film_mode);
		
		receiveVisitorBg=(LinearLayout)view.findViewById(R.id.receive_visitor_backg);
		openModeBg=(LinearLayout)view.findViewById(R.id.open_mode_backg);
		sleepModeBg=(LinearLayout)view.findViewById(R.id.sleep_mode_backg);
		filmModeBg=(LinearLayout)view.findViewById(R.id.film_mode_backg);
		
		receiveVisitorBt.setOnClickListener(this);
		openModeBt.setOnClickListener(this);
		sleepModeBt.setOnClickListener(this);
		filmModeBt.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}




	@Override
	public void onDestroyView() {
		super.onDestroyView();
		receiveVisitorBt=null;
		openModeBt=null;
		sleepModeBt=null;
		filmModeBt=null;
		receiveVisitorBg=null;
		openModeBg=null;
		sleepModeBg=null;
		filmModeBg=null;
	}

	@Override
	public void onClick(View v) {
		
		// Each branch toggles by reading the flag before setting it. Turning a mode on sets
		// scene_mode_back_a and turning it off sets scene_mode_back_b. Ids other than the four
		// buttons fall through with no effect.
		if(v.getId()==R.id.receive_visitor){
			if(receiveVisitorBt.isSelected()){
				receiveVisitorBt.setSelected(false);
				receiveVisitorBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				receiveVisitorBt.setSelected(true);
				receiveVisitorBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}else if(v.getId()==R.id.open_mode){
			if(openModeBt.isSelected()){
				openModeBt.setSelected(false);
				openModeBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				openModeBt.setSelected(true);
				openModeBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}else if(v.getId()==R.id.sleep_mode){
			if(sleepModeBt.isSelected()){
				sleepModeBt.setSelected(false);
				sleepModeBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				sleepModeBt.setSelected(true);
				sleepModeBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}else if(v.getId()==R.id.film_mode){
			if(filmModeBt.isSelected()){
				filmModeBt.setSelected(false);
				filmModeBg.setBackgroundResource(R.drawable.scene_mode_back_b);
			}else{
				filmModeBt.setSelected(true);
				filmModeBg.setBackgroundResource(R.drawable.scene_mode_back_a);
			}
		}
		
	}
	
	
}
