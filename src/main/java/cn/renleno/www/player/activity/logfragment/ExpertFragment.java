/*
 * Requests a doctor schedule from the server over HTTP and shows the doctors as a grid of photos
 * and names. Tapping a doctor opens ExpertDetailFragment on top of the grid. mDoctorList is
 * shared: the success callback refills it in place, and the adapter reads it directly. Failures
 * are logged, and error responses also show a toast while the fragment is attached.
 */
package cn.renleno.www.player.activity.logfragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.renleno.www.models.hospital.medical.schedule.stylea.Doctor;
import cn.renleno.www.models.medical.schedule.stylea.StyleAScheduleModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ExpertFragment extends Fragment {

	private TextView tv_tvvideo_list_title;
	private GridView mGridView;
	DoctorAdapter adapter;

	private String info = "从事儿科工作三十多年，对儿科各种常见病、多发病积累了丰富诊治经验；擅长小儿内科疾病及新生儿疾病的诊治和危重病人的抢救，对小儿呼吸、泌尿系统疾病的诊治有丰富的经验。";

	/**
	 * The adapter holds this same list object, so results are copied into it rather than assigned.
	 * Assigning a new list would leave the grid reading the old one.
	 */
	private List<Doctor> mDoctorList = new ArrayList<Doctor>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout main = (LinearLayout) inflater.inflate(R.layout.expert_layout, container, false);
		Point p = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(p);
		main.setPadding(0, 0, 0, 0);
		main.setLayoutParams(new ViewGroup.LayoutParams(p.x, p.y));

		// The adapter is created here, before the request is sent. The callback still checks it
		// for null before refreshing.
		initview(main);

		ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
		ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);

		String deviceid = SystemService.getDeviceId(application.getContext());

		// Targets the server port plus 2, so port 8080 becomes 8082. The request asks for page 0
		// with up to 100 entries and identifies itself by device id.
		String url = "http://" + sm.getServerIp() + ":" + (sm.getServerPort() + 2) + "/Index.aspx?responderId=Schedule&action=styleA"
				+ "&DeviceId=" + deviceid + "&isShowScheduleTime=1&curPage=0&pageSize=100&totalPageSize=3";

		OkHttpHelper.getInstance().get(url, new SimpleCallBack<StyleAScheduleModel>() {

			@Override
			public void onFailure(Request request, Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			@Override
			public void onSuccess(Request request, Response response, StyleAScheduleModel t, String md5) {

				// A null model, a null doctor list or an empty doctor list all count as "no data".
				// The current list is left unchanged, and the toast shows only while an activity
				// is attached.
				if (t == null || t.getDoctors() == null || t.getDoctors().size() <= 0) {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "没有获取到相关数据", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (mDoctorList != null) {
						mDoctorList.clear();
						mDoctorList.addAll(t.getDoctors());

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onError(Response response, int code, Exception e) {
				// Unlike onFailure, which only logs, an error response also tells the user that
				// fetching failed.
				ComponentLogWriter.getLogWriter().log(e);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "获取到相关数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return main;
	}

	private void initview(View view) {

		tv_tvvideo_list_title = (TextView) view.findViewById(R.id.tv_tvvideo_list_title);
		tv_tvvideo_list_title.setText("科室专家");
		tv_tvvideo_list_title.requestFocus();
		mGridView = (GridView) view.findViewById(R.id.gv_tvvideo_list);
		// The empty view shows while the list is empty, for example before data arrives or after a
		// failed request.
		mGridView.setEmptyView(view.findViewById(R.id.tv_tvvideo_EmptyView));
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The detail is added over the grid in tabcontent instead of replacing it. Putting
				// it on the back stack lets Back remove it and show the grid again.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				ExpertDetailFragment expertDetailFragment = new ExpertDetailFragment();
				Bundle bundle = new Bundle();
				// ExpertDetailFragment reads the doctor back under this same "doctor" key.
				bundle.putSerializable("doctor", (Serializable) mDoctorList.get(position));
				expertDetailFragment.setArguments(bundle);
				transaction.add(R.id.tabcontent, expertDetailFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

		adapter = new DoctorAdapter(getActivity(), mDoctorList);
		mGridView.setAdapter(adapter);

	}

	/**
	 * Reports a count of 0 when the list is null. Converted views are reused through a ViewHolder
	 * stored in the view's tag, so the lookups run only when a view is first inflated.
	 */
	class DoctorAdapter extends BaseAdapter {

		private Context mContext;
		private List<Doctor> map;

		public DoctorAdapter(Context context, List<Doctor> map) {
			this.mContext = context;
			this.map = map;
		}

		@Override
		public int getCount() {

			int i = map == null ? 0 : map.size();
			System.out.println("mFilmRowsData.size---" + i);
			return i;
		}

		@Override
		public Object getItem(int position) {
			return map.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			if (convertView == null) {

				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.expert_layout_item, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.item_gridview_iv);

				viewHolder.text = (TextView) convertView.findViewById(R.id.item_gridview_tv);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The shared list holds Doctor objects, so getItem's result can be cast straight to
			// Doctor.
			Doctor doc = (Doctor) getItem(position);
			viewHolder.text.setText(doc.getDoctorName());

			String img_url = doc.getDoctorImage();
			// 优先用网络图片
			if (!TextUtils.isEmpty(img_url)) {
				// Falls back to the head image while loading and on failure, as the detail screen
				// does.
				Picasso.get().load(img_url).placeholder(R.drawable.headimage).error(R.drawable.headimage).into(viewHolder.image);
			} else {
				Picasso.get().load(R.drawable.headimage).into(viewHolder.image);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView text;
		}
	}

}
