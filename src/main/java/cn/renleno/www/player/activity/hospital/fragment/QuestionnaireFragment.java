/*
 * Shows a fixed questionnaire as ViewPager pages, one question per page, and a tip line counting
 * the answered questions. onCreateView builds the question list and a PagerAdapter whose pages
 * come from the query layout, then sizes the root to 95% of the display. Each answer is stored on
 * its Query as the chosen button's index in string form. onCheckedChanged finds the page through
 * the RadioGroup's tag, records the answer and refreshes the tip.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.renleno.www.models.hospital.tvplayer.questionnaire.Query;
import cn.renleno.www.player.R;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireFragment extends Fragment implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	private List<Query> qList;

	private Button btnSubmit;
	private TextView tvtip;
	private ViewPager mViewPager;
	public int resId;
	private ImageView iv_hos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup main = (ViewGroup) inflater.inflate(
				R.layout.tv_questionnaire, container, false);

		// The list is rebuilt on every onCreateView, so answers do not outlive the fragment's
		// view.
		qList = new ArrayList<Query>();
		qList.add(new Query("医护人员是否在入院时详细介绍有关住院的注意事项？ ", "有;没有;记不清"));
		qList.add(new Query("您认为我院的医疗环境是否整洁美观？", "整洁;不整洁;一般"));
		qList.add(new Query("您对我院就诊过程中医护人员的服务态度是否满意？", "满意;不满意;一般"));
		qList.add(new Query("你是否知道主管医师、主刀医师和科室主任的姓名？", "知道;不知道"));

		btnSubmit = (Button) main.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		tvtip = (TextView) main.findViewById(R.id.tv_tip);

		mViewPager = (ViewPager) main.findViewById(R.id.id_viewPager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The pager drops pages it no longer keeps and instantiateItem inflates them
				// again, which is why answers are kept in qList rather than in the views.
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.query, null);
				TextView tView = (TextView) view.findViewById(R.id.tv);
				RadioGroup radioGroup = (RadioGroup) view
						.findViewById(R.id.radioGroup1);
				radioGroup.setOnCheckedChangeListener(QuestionnaireFragment.this);
				radioGroup.clearCheck();

				Query query = qList.get(position);
				// Position is zero-based, so the label counts from one: page 0 of four questions
				// reads (1/4).
				tView.setText("问题(" + (position + 1) + "/" + qList.size()
						+ "):  " + query.getQuestion());

				int i = 0;
				for (; i < query.getChoices().size(); i++) {
					// Choices beyond the number of radio buttons get no button. With 2 choices and
					// 3 buttons, buttons 0 and 1 get text and button 2 is hidden by the next loop.
					// A stored answer equal to the index, such as "1", re-checks that button when
					// the page is rebuilt.
					if (i < radioGroup.getChildCount()) {
						RadioButton radioButton = (RadioButton) radioGroup
								.getChildAt(i);
						radioButton.setText(query.getChoices().get(i));
						if (!TextUtils.isEmpty(query.getAns())
								&& query.getAns().equals("" + i)) {
							radioButton.setChecked(true);
							radioButton.requestFocus();
						}
						radioButton.setVisibility(View.VISIBLE);
					}
				}
				// hide the radio buttons this question has no choice for
				for (; i < radioGroup.getChildCount(); i++) {
					View vChoice = radioGroup.getChildAt(i);
					vChoice.setVisibility(View.GONE);
				}
				// The tag is set only after the buttons are restored. Any callback from clearCheck
				// or setChecked above therefore sees a null tag and returns early.
				radioGroup.setTag(position);
				container.addView(view);
				return view;
			}

			@Override
			public int getCount() {
				return qList.size();
			}
		});

		Point p = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(p);
		main.setPadding(0, 0, 0, 0);
		// For example, a 1920x1080 display gives a 1824x1026 root.
		main.setLayoutParams(new ViewGroup.LayoutParams((int) (p.x * 0.95F), (int) (p.y * 0.95F)));
		return main;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		if (qList == null || group.getTag() == null)
			return;
		int position = (Integer) group.getTag();
		// Maps checkedId back to the child's index, which becomes the stored answer for this
		// page's question.
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton radioButton = (RadioButton) group.getChildAt(i);
			if (checkedId == radioButton.getId()) {
				qList.get(position).setAns("" + i);

				// Counts the questions with a non-empty answer. With four questions and three
				// answered, the tip reports 3 done and 1 left; once all four are answered it shows
				// the completion message instead.
				int a = 0;
				for (Query q : qList) {
					if (!TextUtils.isEmpty(q.getAns()))
						a += 1;
				}
				if (a == qList.size())
					tvtip.setText("您已完成全部问卷调查,谢谢合作");
				else
					tvtip.setText("您已完成  " + a + "  题," + "未完成  "
							+ (qList.size() - a) + "  题");

				break;
			}
		}

	}

	public void showDialog(String msg, int alertType) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_submit:
			break;

		default:
			break;
		}

	}
}
