/*
 * Shows one doctor's or nurse's profile: a portrait, name, title, role label, department and
 * introduction. init() reads a JSON payload from the launching intent into the activity's fields
 * and works out the portrait size from the screen height. initView() must run after it, since it
 * only copies those fields into the views and picks where the portrait comes from: a file on
 * external storage in single-TV mode, the server otherwise, or the bundled head image when there
 * is no image URL. The back key closes the screen.
 */
package cn.renleno.www.player.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.tvplayer.doctor.InterfaceDoctorInfo;
import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.base.BaseActivity;
import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.global.util.Utils;
import cn.renleno.www.player.manager.SingleTVManager;
import cn.renleno.www.serialization.GSONHelper;

import com.squareup.picasso.Picasso;

import java.io.File;

public class DoctorInfoActivity extends BaseActivity {

    /**
     * Text fields filled by init() and read by initView(); they stay null when the intent carries
     * no usable doctor payload.
     */
    private String doctorName;
    private String doctorTitle;
    private String doctorType;
    private String introduction;
    private String deptName;
    private String videoUrl;
    private String imgUrl;
    private int mScreenWidth;
    /**
     * Portrait size in pixels, computed in init() and applied as the ImageView's layout size.
     */
    private int imageHeight;
    private int imagewidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_info);
        init();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void init() {

        // Both extras must be present and the type must equal "MODULE_DOCTOR_INFO" before the
        // value is parsed as JSON; otherwise every text field stays null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra(" TABULATION_TYPE"))
                && "MODULE_DOCTOR_INFO".equals(getIntent().getStringExtra(" TABULATION_TYPE"))
                && !TextUtils.isEmpty(getIntent().getStringExtra(" TABULATION_VALUE"))) {

            String value = getIntent().getStringExtra(" TABULATION_VALUE");
            InterfaceDoctorInfo interfaceDoctorInfo = null;
            // A parse error is only logged and leaves the object null, so the assignments below
            // are skipped.
            try {
                interfaceDoctorInfo = GSONHelper.getInstance().fromJson(value, InterfaceDoctorInfo.class);
            } catch (Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            if (interfaceDoctorInfo != null && interfaceDoctorInfo.getDoctorInfo() != null) {

                // Missing name, introduction and title fall back to a fixed text or a string
                // resource; the video URL, image URL and department are kept as received, null
                // included.
                doctorName = (interfaceDoctorInfo.getDoctorInfo().getDoctorName() == null ? "医生姓名" : interfaceDoctorInfo.getDoctorInfo().getDoctorName());
                videoUrl = interfaceDoctorInfo.getDoctorInfo().getVideoUrl();
                // In single-TV mode the received value is treated as a file name under the
                // external storage video folder.
                if (SingleTVManager.isSingleTvAndActive()) {
                    videoUrl = Environment.getExternalStorageDirectory() + "/TVSingleVersion/video/" + videoUrl;
                }
                introduction = (interfaceDoctorInfo.getDoctorInfo().getIntroduction() == null ? getResources().getString(R.string.no_describe) : interfaceDoctorInfo.getDoctorInfo().getIntroduction());
                doctorTitle = (interfaceDoctorInfo.getDoctorInfo().getDoctorTitle() == null ? getResources().getString(R.string.no_Doctor) : interfaceDoctorInfo.getDoctorInfo().getDoctorTitle());
                imgUrl = interfaceDoctorInfo.getDoctorInfo().getImgUrl();
                // A type of "2" selects the nurse label; anything else, null included, selects the
                // doctor label.
                doctorType = ("2".equals(interfaceDoctorInfo.getDoctorInfo().getDoctorType()) ? getResources().getString(R.string.nurse) : getResources().getString(R.string.doctor));
                deptName = interfaceDoctorInfo.getDoctorInfo().getDeptName();
            }
        }
        // If reading the display metrics throws, both image sizes keep their default 0.
        try {
            WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            int mScreenHeigh = dm.heightPixels;
            // Two thirds of the screen height less 50, with a 5:6 width-to-height ratio; e.g. a
            // height of 1080 gives (1030 / 3) * 2 = 686 high and 686 * 5 / 6 = 571 wide after
            // truncation.
            imageHeight = (int) (((mScreenHeigh - 50) / 3f) * 2f);
            imagewidth = (int) ((imageHeight * 5f) / 6f);
        } catch (Exception e) {

        }

    }

    private void initView() {

        ImageView ivDoctorImg = (ImageView) findViewById(R.id.iv_doctor_img);
        TextView tvDoctorName = (TextView) findViewById(R.id.tv_doctor_name);
        TextView tvDoctorTitle = (TextView) findViewById(R.id.tv_doctor_title);
        TextView tvDoctorType = (TextView) findViewById(R.id.tv_doctor_type);
        TextView tvDoctorInfo = (TextView) findViewById(R.id.tv_doctor_info);
        TextView tvDept = (TextView) findViewById(R.id.tv_dept);


        tvDoctorInfo.setText(introduction);
        tvDoctorName.setText(doctorName);

        tvDoctorTitle.setText(getResources().getString(R.string.title) + ":" + doctorTitle);
        tvDoctorType.setText(doctorType + getResources().getString(R.string.doctor_line));
        // The department line is shown only when a name was received.
        if (!TextUtils.isEmpty(deptName)) {
            tvDept.setText("  科室:" + deptName);
        }
        // Single-TV mode loads the picture from the external storage pic folder, otherwise from
        // the base activity's server URL plus the image path; the head image covers both loading
        // and failure.
        if (!TextUtils.isEmpty(imgUrl)) {
            if (SingleTVManager.isSingleTvAndActive()) {
                imgUrl = Environment.getExternalStorageDirectory() + "/TVSingleVersion/pic/" +imgUrl;
                 Picasso.get().load(new File(imgUrl)).placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(Utils.getTransformation(ivDoctorImg)).into(ivDoctorImg);
            } else {
                Picasso.get().load(getServerURL()+imgUrl) .placeholder(R.drawable.headimage).error(R.drawable.headimage).transform(Utils.getTransformation(ivDoctorImg)).into(ivDoctorImg);
            }
        } else {
            Picasso.get().load(R.drawable.headimage).transform(Utils.getTransformation(ivDoctorImg)).into(ivDoctorImg);
        }
        // Replaces the layout's size with the one computed from the screen.
        ivDoctorImg.setLayoutParams(new LinearLayout.LayoutParams(imagewidth, imageHeight));


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Back closes the screen and reports the key as handled; every other key goes to the base
        // class.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK: {
                finish();

            }
            break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;

    }
}
