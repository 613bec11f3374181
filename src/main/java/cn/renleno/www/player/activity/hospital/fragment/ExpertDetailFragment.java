/*
 * Shows one doctor's photo and a text profile, taken from the Serializable stored under the
 * argument key "doctor". ExpertFragment creates this fragment with that bundle when a grid item is
 * clicked. The root is sized to the full display, and the photo takes 40% of the display width.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.hospital.medical.schedule.stylea.Doctor;
import cn.renleno.www.player.R;

import com.squareup.picasso.Picasso;

/**
 * A simple {@link Fragment} subclass.
 */
public class ExpertDetailFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Requires arguments to have been set, since getArguments() is dereferenced directly. A
        // missing "doctor" entry yields null, which skips the photo and text filling below.
        Doctor doctor = (Doctor) bundle.getSerializable("doctor");

        LinearLayout main = (LinearLayout) inflater.inflate(R.layout.expert_detail, container, false);

        Point p = new Point();
        // Full display size in pixels, used for both the root size and the photo width.
        getActivity().getWindowManager().getDefaultDisplay().getSize(p);
        main.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams m = new ViewGroup.LayoutParams(p.x, p.y);
        main.setLayoutParams(m);

        ImageView imageView = (ImageView) main.findViewById(R.id.imageView1);
        TextView textView = (TextView) main.findViewById(R.id.textView1);
        if (doctor != null) {
            String img_url = doctor.getDoctorImage();
            // A non-empty URL loads remotely, with the headimage drawable shown while loading and
            // on failure; otherwise headimage is loaded directly.
            if (!TextUtils.isEmpty(img_url)) {
                Picasso.get()
                        .load(img_url)
                        .placeholder(R.drawable.headimage)
                        .error(R.drawable.headimage)
                        .into(imageView);
            } else {
                Picasso.get()
                        .load(R.drawable.headimage)
                        .into(imageView);
            }
            // Builds the profile lines: name, title and schedule, then a blank line before the
            // introduction.
            StringBuffer textbuf = new StringBuffer();
            textbuf.append("医师: " + doctor.getDoctorName() + "\n");
            textbuf.append("职称: " + doctor.getDoctorTitle() + "\n");
            textbuf.append("出诊时间: " + doctor.getSchedule() + "\n\n");
            textbuf.append("简介: " + doctor.getDoctorInfo() + "\n");

            textView.setText(textbuf.toString());
        }
        ViewGroup.LayoutParams image_liner = imageView.getLayoutParams();
        // Photo width is 40% of the display width, truncated, e.g. 1920 px gives 768 px; the
        // height fills the parent.
        image_liner.width = (int) (p.x * 0.4f);
        image_liner.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(image_liner);
        return main;
    }

}
