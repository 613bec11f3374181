/*
 * Shows one doctor passed in the "doctor" argument: a photo on the left and, beside it, a text
 * block with name, title, schedule and profile. getArguments() is used without a null check, so
 * the fragment must be given an arguments bundle, as ExpertFragment does.
 */
package cn.renleno.www.player.activity.logfragment;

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

public class ExpertDetailFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Doctor doctor = (Doctor) getArguments().getSerializable("doctor");
		LinearLayout main = (LinearLayout) inflater.inflate(R.layout.expert_detail, container, false);
		Point p = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(p);
		main.setPadding(0, 0, 0, 0);
		main.setLayoutParams(new ViewGroup.LayoutParams(p.x, p.y));

		ImageView imageView = (ImageView) main.findViewById(R.id.imageView1);
		TextView textView = (TextView) main.findViewById(R.id.textView1);
		if (doctor != null) {
			String img_url = doctor.getDoctorImage();
			// 优先用网络图片
			if (!TextUtils.isEmpty(img_url)) {
				// The head image shows while the photo loads and again if loading fails. An empty
				// or null URL loads the head image directly.
				Picasso.get().load(img_url).placeholder(R.drawable.headimage).error(R.drawable.headimage).into(imageView);
			} else {
				Picasso.get().load(R.drawable.headimage).into(imageView);
			}

			// Null fields still produce their label, because string concatenation turns null into
			// "null".
			StringBuffer buffer = new StringBuffer();
			buffer.append("医师: " + doctor.getDoctorName() + "\n");
			buffer.append("职称: " + doctor.getDoctorTitle() + "\n");
			buffer.append("出诊时间: " + doctor.getSchedule() + "\n\n");
			buffer.append("简介: " + doctor.getDoctorInfo() + "\n");
			textView.setText(buffer.toString());
		}

		ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		// The photo takes 40% of the display width (1920 gives 768) and a height of -1, which
		// means match parent. This applies even when no doctor was passed.
		layoutParams.width = (int) (p.x * 0.4f);
		layoutParams.height = -1;
		imageView.setLayoutParams(layoutParams);
		return main;
	}
}
