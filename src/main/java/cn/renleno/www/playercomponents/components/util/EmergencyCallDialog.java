/*
 * A centered pop-up dialog that lists the inpatients tied to an emergency call. onCreate inflates
 * the layout and finds its views, show() then fixes the window to a set pixel size, and callers
 * fill it through setTitleColor and setRecycleView, which rely on views found in onCreate and so
 * are meant to run once the dialog has been created. The close button does not dismiss the dialog;
 * it only forwards the tap to the registered ClickButtonInterface.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.BaseDialog;
import cn.renleno.www.models.hospital.avc.inpatient.Inpatient;
import cn.renleno.www.models.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.Adapters.UniversalRecyclerAdapter;
import cn.renleno.www.playercomponents.components.util.Adapters.ViewHolder;
import cn.renleno.www.playercomponents.util.SystemConfigUtil;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;

//显示呼叫信息
public class EmergencyCallDialog extends BaseDialog {

    private TextView titleText;
    private Button closeButton;
    private LinearLayout linearLayout;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so an existing adapter still sees the new contents.
     */
    private List<Inpatient> listData = new ArrayList<>();
    private RecyclerView recyclerView;
    public ClickButtonInterface clickButtonInterface;
    private ImageView imageView;
    private UniversalRecyclerAdapter<Inpatient> sosAdapter;
    private Context context;

    public EmergencyCallDialog(Context context) {
        super(context, R.style.dialogstyle);
        this.context = context;
    }

    public EmergencyCallDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = context;
        setContentView(R.layout.emergency_layout);
        //将窗口背景色设置为透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        titleText = (TextView) findViewById(R.id.id_title_tv);
        closeButton = (Button) findViewById(R.id.id_close);
        linearLayout = (LinearLayout) findViewById(R.id.message_layout);
        recyclerView = (RecyclerView) findViewById(R.id.id_recycle);
        imageView = (ImageView) findViewById(R.id.image);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered the tap does nothing, since the dialog is never
                // dismissed here.
                if (clickButtonInterface != null) {
                    clickButtonInterface.closeButton();
                }
            }
        });
    }

    @Override
    public void show() {
        // Runs after super.show(), so the window already exists when its size is set from the
        // px550 and px500 dimension resources; clearing the decor padding lets the content use the
        // whole box.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.px550);
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.px500);
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(layoutParams);
    }

    public void setClickButtonInterface(ClickButtonInterface clickButtonInterface) {
        this.clickButtonInterface = clickButtonInterface;
    }

    public void setTitleColor(String titleName, boolean isRtcRoomBedTerminal) {
        // titleText is null until onCreate has run, and then the whole call is ignored.
        if (titleText != null) {
            titleText.setText(titleName);
            titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_sos"));
            // For a bed terminal in an RTC room, the patient list is hidden and the SOS image is
            // shown instead.
            if (isRtcRoomBedTerminal) {
                recyclerView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.sos);
            }
        }
    }

    public void setRecycleView(InterfaceInpatients interfaceInpatients) {
        // The old rows are always cleared first, so a null argument leaves the list empty and only
        // notifies an existing adapter. A non-null argument builds a new layout manager and
        // adapter on every call, and recyclerView is used without a check, so onCreate must have
        // run.
        if (listData.size() != 0) {
            listData.clear();
        }
        if (interfaceInpatients != null) {
            listData.addAll(interfaceInpatients.getInpatients());
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            sosAdapter = new UniversalRecyclerAdapter<Inpatient>(R.layout.sos_recycle_item, context, listData) {
                @Override
                public void setContent(ViewHolder holder, final Inpatient inpatient, int position) {
                    final TextView bedText = (TextView) holder.getItemView().findViewById(R.id.id_sos_bed);
                    final TextView patientNameText = (TextView) holder.getItemView().findViewById(R.id.tv_patient_name);
                    final TextView ageText = (TextView) holder.getItemView().findViewById(R.id.tv_patient_age);
                    bedText.setText(Utils.dealBedName(inpatient.getBed()));
                    patientNameText.setText(inpatient.getPatientName());
                    // When sex is null the age view is left untouched and keeps whatever text it
                    // had.
                    if (inpatient.getSex() != null) {
                        ageText.setText(inpatient.getSex() + "/" + Utils.dealAge(inpatient.getAgeDesc()));
                    }
                }
            };
            recyclerView.setAdapter(sosAdapter);
        } else if (sosAdapter != null) {
            sosAdapter.notifyDataSetChanged();
        }
    }

    public interface ClickButtonInterface {
        public void closeButton();
    }
}
