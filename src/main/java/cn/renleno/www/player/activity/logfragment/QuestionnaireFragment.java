/*
 * Shows a multiple-choice survey with one question per ViewPager page and reports progress in a
 * tip line. onCreateView builds the Query list, and the anonymous PagerAdapter inflates a page for
 * each position. Each page writes the question and its choices into a RadioGroup tagged with that
 * position and re-checks any stored answer. onCheckedChanged uses the tag to record the chosen
 * index as a string on the matching Query, then recounts answered queries to update the tip. The
 * list must exist before any page is built, since both the adapter and the listener read it.
 */
package cn.renleno.www.player.activity.logfragment;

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

import cn.renleno.www.player.R;
import cn.renleno.www.models.hospital.tvplayer.questionnaire.Query;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireFragment extends Fragment implements RadioGroup.OnCheckedChangeListener ,View.OnClickListener {
						
	private ImageView iv_hos;
	public int resId;
	private List<Query> qList;
	private ViewPager mViewPager;
	private Button btnSubmit;
	private TextView tvtip;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout main =  (LinearLayout) inflater.inflate(R.layout.tv_questionnaire, container, false);
		qList = new ArrayList<Query>();
		qList.add(new Query("医护人员是否在入院时详细介绍有关住院的注意事项？ ", "有;没有;记不清"));
		qList.add(new Query("您认为我院的医疗环境是否整洁美观？", "整洁;不整洁;一般"));
		qList.add(new Query("您对我院就诊过程中医护人员的服务态度是否满意？", "满意;不满意;一般"));
		qList.add(new Query("你是否知道主管医师、主刀医师和科室主任的姓名？", "知道;不知道"));
		btnSubmit = (Button) main.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		tvtip = (TextView) main.findViewById(R.id.tv_tip);
		mViewPager = (ViewPager) 
				main.findViewById(R.id.id_viewPager);
		mViewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = LayoutInflater.from(getActivity())
						.inflate(R.layout.query, null);
				TextView tView = (TextView) view.findViewById(R.id.tv);
				RadioGroup radioGroup =(RadioGroup) view.findViewById(R.id.radioGroup1);
				radioGroup.setOnCheckedChangeListener(QuestionnaireFragment.this);
				// This runs after the listener is attached but before setTag, so any callback it
				// triggers finds no tag and returns early.
				radioGroup.clearCheck();		
				Query query = qList.get(position);
				tView.setText("问题("+(position+1)+"/"+qList.size()+"):  "+query.getQuestion());
				int i =0;
				// Choices beyond the group's button count are dropped. With two choices and three
				// buttons, i ends at 2, and the loop below hides the third button.
				for (; i < query.getChoices().size(); i++) {
					if (i >= radioGroup.getChildCount())
						break;
					RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
					radioButton.setText(query.getChoices().get(i));
					// Answers are kept as the choice index in text form, so a stored "1" re-checks
					// the second button when a destroyed page is rebuilt.
					if (!TextUtils.isEmpty(query.getAns()) && query.getAns().equals(i+""))
					{
						radioButton.setChecked(true);
						radioButton.requestFocus();
					}
					radioButton.setVisibility(View.VISIBLE);
				}
				for (; i < radioGroup.getChildCount(); i++) {
					radioGroup.getChildAt(i).setVisibility(View.GONE);
				}
				// This tag is the only link from the RadioGroup back to its Query in
				// onCheckedChanged.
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
		// The root is sized to 95 percent of the display in each direction.
		main.setLayoutParams(new ViewGroup.LayoutParams((int)(p.x *0.95F),(int)(p.y*0.95F)));
		

		return main;
	}
	public void showDialog(String msg,int alertType) 
	{
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (qList == null || group.getTag() == null)
		{
			return ;
		}
		int position = (Integer) group.getTag();
		// The checked id is turned into an index by matching it against each child's id. An id of
		// -1 from a cleared group matches no button, so nothing is stored.
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton rb = (RadioButton) group.getChildAt(i);
			if (checkedId == rb.getId())
			{
				qList.get(position).setAns(i+"");
				int a = 0 ;
				// This counts answers across the whole list, not just the current page. With 3 of
				// 4 answered, the tip reports 3 done and 1 remaining.
				for (Query q : qList) {
					if (!TextUtils.isEmpty(q.getAns()))
					{
						a++;
					}
				}
				if (a == qList.size())
				{
					tvtip.setText("您已完成全部问卷调查,谢谢合作");
				}
				else
				{
					tvtip.setText("您已完成  "+a+"  题,未完成  "+(qList.size()-a)+"  题");
				}
			}
		}
		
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
