/*
 * Shows an air-conditioner control panel whose entire state lives in the views themselves. The
 * selected flag of each clickable layout records power, mode and fan speed, and the temperature
 * text is both displayed and read back to work out the next value. onCreateView binds the views
 * and routes every click to onClick, which changes selection flags and background drawables
 * together. The view fields are only populated between onCreateView and onDestroyView.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.renleno.www.player.R;

import java.util.regex.Pattern;

/**
 * onClick dispatches on the clicked view's id, so each clickable view must be registered in
 * onCreateView for its branch to run.
 */
public class ClimateControlFragment extends Fragment implements View.OnClickListener {
    //空调控制界面Fragment
    private static ClimateControlFragment fragment = null;
    /**
     * Clickable layouts whose isSelected() holds the state: power, cooling or heating mode, and
     * three mutually exclusive fan speeds.
     */
    private RelativeLayout conditionerBt, refrigerationBt, heatBt, easterBt, apoplexiaBt, breezeBt;
    private LinearLayout addBeatBt, hypothermyBt;
    /**
     * Background containers paired one-to-one with the buttons above; their drawable mirrors the
     * paired button's selected flag.
     */
    private LinearLayout conditionerBg, refrigerationBg, heatBg, easterBg, apoplexiaBg, breezeBg;
    /**
     * Holds the set temperature as label plus number, e.g. label + "20℃"; the +/- branches parse
     * it back through getint.
     */
    private TextView currentTempTv;

    /**
     * @return the shared instance of fragment ClimateControlFragment.
     */
    public static ClimateControlFragment newInstance() {
        // Lazily creates one static instance, so every later call returns the same fragment object
        // rather than a fresh one.
        if (fragment == null) {
            fragment = new ClimateControlFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.climate_control_layout, container, false);
        conditionerBt = (RelativeLayout) view.findViewById(R.id.conditioner_mode);
        refrigerationBt = (RelativeLayout) view.findViewById(R.id.refrigeration_mode);
        heatBt = (RelativeLayout) view.findViewById(R.id.heat_mode);
        addBeatBt = (LinearLayout) view.findViewById(R.id.add_heat);
        hypothermyBt = (LinearLayout) view.findViewById(R.id.hypothermy);
        easterBt = (RelativeLayout) view.findViewById(R.id.easter);
        apoplexiaBt = (RelativeLayout) view.findViewById(R.id.apoplexia);
        breezeBt = (RelativeLayout) view.findViewById(R.id.breeze);
        currentTempTv = (TextView) view.findViewById(R.id.current_temp);
        // Starts at 0℃, matching the powered-off text that onClick writes.
        currentTempTv.setText(getString(R.string.current_temp) + "0℃");
        conditionerBg = (LinearLayout) view.findViewById(R.id.conditioner_mode_backg);
        refrigerationBg = (LinearLayout) view.findViewById(R.id.refrigeration_mode_backg);
        heatBg = (LinearLayout) view.findViewById(R.id.heat_mode_backg);
        easterBg = (LinearLayout) view.findViewById(R.id.easter_backg);
        apoplexiaBg = (LinearLayout) view.findViewById(R.id.apoplexia_backg);
        breezeBg = (LinearLayout) view.findViewById(R.id.breeze_backg);
        // Only these eight views get the listener; the background containers are display-only.
        conditionerBt.setOnClickListener(this);
        refrigerationBt.setOnClickListener(this);
        heatBt.setOnClickListener(this);
        addBeatBt.setOnClickListener(this);
        hypothermyBt.setOnClickListener(this);
        easterBt.setOnClickListener(this);
        apoplexiaBt.setOnClickListener(this);
        breezeBt.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so the destroyed hierarchy is not held by the fragment, which
        // may be kept alive through the static instance.
        conditionerBt = refrigerationBt = heatBt = easterBt = apoplexiaBt = breezeBt = null;
        addBeatBt = hypothermyBt = null;
        conditionerBg = refrigerationBg = heatBg = easterBg = apoplexiaBg = breezeBg = null;
        currentTempTv = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.conditioner_mode) {//空调开关
            // The power button's selected flag is the on/off state; every other branch except
            // cooling down checks it before acting.
            if (conditionerBt.isSelected()) {//关闭空调
                // Turning off clears all selections, resets the text to 0℃ and puts every
                // background back to its unselected drawable.
                conditionerBt.setSelected(false);
                refrigerationBt.setSelected(false);
                heatBt.setSelected(false);
                easterBt.setSelected(false);
                apoplexiaBt.setSelected(false);
                breezeBt.setSelected(false);
                currentTempTv.setText(getString(R.string.current_temp) + "0℃");
                conditionerBg.setBackgroundResource(R.drawable.scene_mode_back_b);
                refrigerationBg.setBackgroundResource(R.drawable.scene_mode_back_b);
                breezeBg.setBackgroundResource(R.drawable.wind_speed_a);
                easterBg.setBackgroundResource(R.drawable.wind_speed_a);
                apoplexiaBg.setBackgroundResource(R.drawable.wind_speed_a);
                heatBg.setBackgroundResource(R.drawable.scene_mode_back_b);

            } else {//打开空调
                // Turning on selects cooling and the breeze fan speed as defaults and sets 20℃;
                // heating and the other speeds keep the cleared state from the last power-off.
                conditionerBt.setSelected(true);
                refrigerationBt.setSelected(true);
                breezeBt.setSelected(true);
                currentTempTv.setText(getString(R.string.current_temp) + "20℃");
                conditionerBg.setBackgroundResource(R.drawable.scene_mode_back_a);
                refrigerationBg.setBackgroundResource(R.drawable.scene_mode_back_a);
                breezeBg.setBackgroundResource(R.drawable.wind_speed_c);
            }
        } else if (v.getId() == R.id.refrigeration_mode) {//制冷模式
            if (conditionerBt.isSelected()) {
                // Cooling and heating are mutually exclusive; clicking the already active one does
                // nothing.
                if (!refrigerationBt.isSelected()) {
                    refrigerationBt.setSelected(true);
                    heatBt.setSelected(false);
                    refrigerationBg.setBackgroundResource(R.drawable.scene_mode_back_a);
                    heatBg.setBackgroundResource(R.drawable.scene_mode_back_b);
                }
            }
        } else if (v.getId() == R.id.heat_mode) {//制热模式
            if (conditionerBt.isSelected()) {
                if (!heatBt.isSelected()) {
                    heatBt.setSelected(true);
                    refrigerationBt.setSelected(false);
                    refrigerationBg.setBackgroundResource(R.drawable.scene_mode_back_b);
                    heatBg.setBackgroundResource(R.drawable.scene_mode_back_a);
                }
            }
        } else if (v.getId() == R.id.easter) {//风速档位
            if (conditionerBt.isSelected()) {
                // Each fan speed branch selects its own button, deselects the other two, and gives
                // only the active one wind_speed_c.
                if (!easterBt.isSelected()) {
                    easterBt.setSelected(true);
                    apoplexiaBt.setSelected(false);
                    breezeBt.setSelected(false);
                    breezeBg.setBackgroundResource(R.drawable.wind_speed_a);
                    easterBg.setBackgroundResource(R.drawable.wind_speed_c);
                    apoplexiaBg.setBackgroundResource(R.drawable.wind_speed_a);
                }
            }
        } else if (v.getId() == R.id.apoplexia) {//风速档位
            if (conditionerBt.isSelected()) {
                if (!apoplexiaBt.isSelected()) {
                    easterBt.setSelected(false);
                    apoplexiaBt.setSelected(true);
                    breezeBt.setSelected(false);
                    breezeBg.setBackgroundResource(R.drawable.wind_speed_a);
                    easterBg.setBackgroundResource(R.drawable.wind_speed_a);
                    apoplexiaBg.setBackgroundResource(R.drawable.wind_speed_c);
                }
            }
        } else if (v.getId() == R.id.breeze) {//风速档位
            if (conditionerBt.isSelected()) {
                if (!breezeBt.isSelected()) {
                    easterBt.setSelected(false);
                    apoplexiaBt.setSelected(false);
                    breezeBt.setSelected(true);
                    breezeBg.setBackgroundResource(R.drawable.wind_speed_c);
                    easterBg.setBackgroundResource(R.drawable.wind_speed_a);
                    apoplexiaBg.setBackgroundResource(R.drawable.wind_speed_a);
                }
            }
        } else if (v.getId() == R.id.add_heat) {//加温
            // For example, text ending "29℃" gives 29, which becomes 30; at 30 the guard stops
            // further increases.
            int currentTemp = getint(currentTempTv.getText().toString());
            if (conditionerBt.isSelected() && currentTemp < 30) {
                currentTemp++;
                currentTempTv.setText(getString(R.string.current_temp) + currentTemp + "℃");
            }

        } else if (v.getId() == R.id.hypothermy) {//降温
            int currentTemp = getint(currentTempTv.getText().toString());
            // Lower bound is 16: at 17 one click gives 16, and further clicks leave it unchanged.
            if (currentTemp > 16) {
                currentTemp--;
                currentTempTv.setText(getString(R.string.current_temp) + currentTemp + "℃");
            }
        }
    }

    /**
     * 提取字符串中的数字
     */
    private int getint(String str) {
        // Removes every non-digit character, label included, and parses what remains, so "…20℃"
        // yields 20. Text with no digit leaves an empty string, and Integer.parseInt then throws
        // NumberFormatException.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        return Integer.parseInt(p.matcher(str).replaceAll("").trim());
    }
}
