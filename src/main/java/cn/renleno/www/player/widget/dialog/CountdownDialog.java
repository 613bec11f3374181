package cn.renleno.www.player.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.renleno.www.models.hospital.medicalIntercom.CountdownTypeModel;
import cn.renleno.www.player.activity.PlayerActivity;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.model.hospital.CountdownModel;

/**
 * The countdown window of the bed and room terminals (button "wm_countdown"): the nurse picks a
 * type and a number of minutes and starts a countdown. Running countdowns are listed with their
 * remaining time; when one runs out, CountdownModel rings and calls the nurse station, and the
 * answer to that call (callAnswer) ends it. One window per player, made by init.
 */
public class CountdownDialog extends Dialog {

    /** Type preselected by the countdown button, from its action settings. */
    public static String countdownTypeDefault;
    /** True once init has made the window. */
    public static boolean isInit;

    private static CountdownDialog instance;

    /** Running countdowns by uuid (the uuid is also the session id of their call). */
    private final Map<String, CountdownModel> countdowns = new LinkedHashMap<String, CountdownModel>();

    private final RadioGroup typeGroup;
    private final NumberPicker minutePicker;
    private final LinearLayout runningList;

    private CountdownDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 24, 32, 24);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("倒计时");
        title.setTextSize(24);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        typeGroup = new RadioGroup(context);
        typeGroup.setOrientation(RadioGroup.HORIZONTAL);
        root.addView(typeGroup);

        LinearLayout timeRow = new LinearLayout(context);
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        timeRow.setGravity(Gravity.CENTER_VERTICAL);
        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(1);
        minutePicker.setMaxValue(180);
        minutePicker.setValue(10);
        timeRow.addView(minutePicker);
        TextView unit = new TextView(context);
        unit.setText("分钟");
        unit.setTextColor(Color.BLACK);
        timeRow.addView(unit);
        Button start = new Button(context);
        start.setText("开始");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown();
            }
        });
        timeRow.addView(start);
        root.addView(timeRow);

        ScrollView scrollView = new ScrollView(context);
        runningList = new LinearLayout(context);
        runningList.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(runningList);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(close);

        setContentView(root);
    }

    /**
     * Makes the window for the player screen; call once the screen exists.
     */
    public static void init(PlayerActivity activity) {
        instance = new CountdownDialog(activity);
        isInit = true;
    }

    /**
     * The window made by init; null before init.
     */
    public static CountdownDialog getInstance() {
        return instance;
    }

    /**
     * Fills the type choice from the dictionary of countdown types and selects the default one.
     */
    public void initCountdownType() {
        typeGroup.removeAllViews();
        List<CountdownTypeModel> types = SystemConfigUtil.getCountdownType();
        for (CountdownTypeModel type : types) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(type.getType());
            button.setTextColor(Color.BLACK);
            typeGroup.addView(button);
            if (type.isDefault()) {
                typeGroup.check(button.getId());
            }
        }
        if (typeGroup.getCheckedRadioButtonId() == -1 && typeGroup.getChildCount() > 0) {
            typeGroup.check(typeGroup.getChildAt(0).getId());
        }
    }

    /**
     * Ends the countdown whose call (sessionId) the nurse station answered from deviceId.
     */
    public void callAnswer(String sessionId, String deviceId) {
        CountdownModel model = countdowns.remove(sessionId);
        if (model != null) {
            model.clear(deviceId);
            refreshRunningList();
        }
    }

    private void startCountdown() {
        View checked = typeGroup.findViewById(typeGroup.getCheckedRadioButtonId());
        String type = checked instanceof RadioButton ? ((RadioButton) checked).getText().toString() : "倒计时";
        long countdownTime = minutePicker.getValue() * 60000L;
        String uuid = UUID.randomUUID().toString();
        countdowns.put(uuid, new CountdownModel(uuid, type, countdownTime, 0));
        refreshRunningList();
    }

    private void refreshRunningList() {
        runningList.removeAllViews();
        for (final Map.Entry<String, CountdownModel> entry : countdowns.entrySet()) {
            final CountdownModel model = entry.getValue();
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView name = new TextView(getContext());
            name.setText(model.getType() + "  " + model.getCountdownTimeStr() + "  ");
            name.setTextColor(Color.BLACK);
            row.addView(name);
            TextView remaining = new TextView(getContext());
            remaining.setText(model.getCountdownRemainingRreminder());
            remaining.setTextColor(Color.RED);
            model.setContent(remaining);
            row.addView(remaining, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            Button cancel = new Button(getContext());
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countdowns.remove(entry.getKey());
                    model.clear(null);
                    refreshRunningList();
                }
            });
            row.addView(cancel);
            runningList.addView(row);
        }
    }
}
