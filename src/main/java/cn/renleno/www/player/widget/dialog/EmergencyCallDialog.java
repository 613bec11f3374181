/*
 * Shows an emergency (SOS) call as a centred, fixed-size dialog with a list of inpatients under a
 * header in the configured sos colour. onCreate inflates the layout, makes the window background
 * transparent and caches the views. setTitleColor sets the header and, on room-bed terminals,
 * swaps the list for an SOS picture. setRecycleView refills the list from the supplied inpatients.
 * Both setters use views that exist only after onCreate, and closing is left to the
 * ClickButtonInterface callback.
 */
package cn.renleno.www.player.widget.dialog;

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
import cn.renleno.www.models.hospital.avc.inpatient.InterfaceInpatients;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.config.SystemConfigUtil;
import cn.renleno.www.player.helper.hospital.YhdjHelper;
import cn.renleno.www.player.widget.adapter.UniversalRecyclerAdapter;
import cn.renleno.www.player.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EmergencyCallDialog extends BaseDialog {

    /**
     * Close-button listener, settable directly or through setClickButtonInterface; without it the
     * close button does nothing.
     */
    public ClickButtonInterface clickButtonInterface;
    private TextView titleText;
    private Button closeButton;
    private LinearLayout linearLayout;
    private Context context;
    /**
     * Backing list owned by the dialog and given to the adapter; setRecycleView refills it in
     * place.
     */
    private List<Inpatient> listData =new ArrayList<>();
    private RecyclerView recyclerView;
    private UniversalRecyclerAdapter<Inpatient> sosAdapter;
    private ImageView imageView;

    public EmergencyCallDialog(Context context) {
        super(context, R.style.dialogstyle);
        this.context=context;
    }
    public EmergencyCallDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context=context;
        setContentView(R.layout.emergency_layout);
        // A transparent window background leaves only the layout's own drawing visible.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        titleText = (TextView) findViewById(R.id.id_title_tv);
        closeButton = (Button) findViewById(R.id.id_close);
        linearLayout = (LinearLayout) findViewById(R.id.message_layout);
        recyclerView = (RecyclerView)findViewById(R.id.id_recycle);
        imageView = (ImageView) findViewById(R.id.image);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickButtonInterface != null) {
                    clickButtonInterface.closeButton();
                }
            }
        });

    }


    @Override
    public void show() {
        // super.show() first so onCreate and the window exist, then the size is fixed from the
        // px550 and px500 dimension resources with the decor padding removed.
        super.show();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width=context.getResources().getDimensionPixelSize(R.dimen.px550);
        lp.height=context.getResources().getDimensionPixelSize(R.dimen.px500);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);
    }

    public void setClickButtonInterface(ClickButtonInterface clickButtonInterface) {
        this.clickButtonInterface = clickButtonInterface;
    }

    /**
     * 动态设置标题颜色
     * @param titleName
     * @param isRtcRoomBedTerminal
     */
    public void setTitleColor(String titleName,boolean isRtcRoomBedTerminal) {
        // Does nothing before onCreate. The colour is always the sos one; room-bed terminals hide
        // the list and show the SOS picture instead.
        if (titleText != null) {
            titleText.setText(titleName);
            titleText.setBackgroundColor(SystemConfigUtil.getCallTypeColor("wm_call_type_color_sos"));
            if(isRtcRoomBedTerminal) {
                recyclerView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.sos);
            }
        }
    }

    /**
     * 设置recycle数据
     * @param interfaceInpatients
     */
    public void setRecycleView(InterfaceInpatients interfaceInpatients){
        // The old rows are dropped on every call, including a null argument.
        if(listData.size()!=0){
            listData.clear();
        }
        // With null input the cleared list is pushed to any existing adapter so stale rows
        // disappear; if no adapter exists yet, there is nothing to refresh.
        if(interfaceInpatients==null){
            if(sosAdapter!=null){
                sosAdapter.notifyDataSetChanged();
            }
            return;
        }
        listData.addAll(interfaceInpatients.getInpatients());
        // A fresh layout manager and adapter are built on every call, and recyclerView must
        // already exist, so this is called only after onCreate.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        sosAdapter=new UniversalRecyclerAdapter<Inpatient>(R.layout.sos_recycle_item,context, listData) {

            @Override
            public void setContent(ViewHolder holder, Inpatient inpatient, int position) {
                TextView bedTv = (TextView) holder.getItemView().findViewById(R.id.id_sos_bed);
                TextView nameTv = (TextView) holder.getItemView().findViewById(R.id.tv_patient_name);
                TextView sexTv = (TextView) holder.getItemView().findViewById(R.id.tv_patient_age);
                bedTv.setText(YhdjHelper.dealBedName(inpatient.getBed()));
                nameTv.setText(inpatient.getPatientName());
                // When sex is null the sex/age line is not written for that row, e.g. male with
                // age 45 gives "male/45" only if sex is present.
                if(inpatient.getSex()!=null){
                    sexTv.setText(inpatient.getSex()+"/"+YhdjHelper.dealAge(inpatient.getAgeDesc()));//性别/年龄
                }
            }
        };
        recyclerView.setAdapter(sosAdapter);
    }
    /**
     * Implemented by the owner to decide what the close button does.
     */
    public interface ClickButtonInterface {
        public void closeButton();

    }

}
