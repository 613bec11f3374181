/*
 * Lists a department's doctors in a grid and opens a detail page for the one clicked. onCreateView
 * builds the grid with an adapter over mDoctorList, then requests the schedule from the server
 * over HTTP. On success the list's contents are replaced in place and the adapter is notified.
 * Because the adapter holds the same list object, the list must be mutated rather than reassigned.
 * Clicking an item adds an ExpertDetailFragment on top, carrying that doctor.
 */
package cn.renleno.www.player.activity.hospital.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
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
import cn.renleno.www.models.hospital.medical.schedule.stylea.StyleAScheduleModel;
import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.manager.ApplicationStateManager;
import cn.renleno.www.player.manager.ServerManager;
import cn.renleno.www.player.services.command.SystemService;
import cn.renleno.www.player.services.okhttp.OkHttpHelper;
import cn.renleno.www.playercomponents.util.okhttp.SimpleCallBack;

import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class ExpertFragment extends Fragment {

    private TextView tv_tvvideo_list_title;
    private GridView mGridView;
    private String info = "从事儿科工作三十多年，对儿科各种常见病、多发病积累了丰富诊治经验；擅长小儿内科疾病及新生儿疾病的诊治和危重病人的抢救，对小儿呼吸、泌尿系统疾病的诊治有丰富的经验。";
    DoctorAdapter adapter;
    /**
     * Shared by reference with DoctorAdapter; it stays empty until the request succeeds, so the
     * grid's empty view shows first.
     */
    private List<Doctor> mDoctorList = new ArrayList<Doctor>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LinearLayout main = (LinearLayout) inflater.inflate(R.layout.expert_layout, container, false);

        Point p = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(p);
        main.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams m = new ViewGroup.LayoutParams(p.x, p.y);
        main.setLayoutParams(m);

        // initview must run before the request so that adapter exists when onSuccess calls
        // notifyDataSetChanged.
        initview(main);

        ServerManager sm = (ServerManager) ManagerProvider.getManager(ManagerProvider.SERVERMANAGER);
        ApplicationStateManager application = (ApplicationStateManager) ManagerProvider.getManager(ManagerProvider.APPMANAGER);

        String deviceid = SystemService.getDeviceId(application.getContext());

        // The server base URL plus a query carrying this device's id and fixed paging parameters.
        String url = sm.getWebUrl() + "/Index.aspx?responderId=Schedule&action=styleA&DeviceId=" + deviceid + "&isShowScheduleTime=1&curPage=0&pageSize=100&totalPageSize=3";

        OkHttpHelper.getInstance().get(url, new SimpleCallBack<StyleAScheduleModel>() {
            @Override
            public void onFailure(Request request, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
            }

            @Override
            public void onSuccess(Request request, Response response, StyleAScheduleModel t, String msg, String md5) {
                // A null model, a null doctor list or an empty doctor list all leave the current
                // grid unchanged and show a "no data" toast.
                if (t != null && t.getDoctors() != null && t.getDoctors().size() > 0) {
                    if (mDoctorList != null) {
                        mDoctorList.clear();
                        mDoctorList.addAll(t.getDoctors());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else if (getActivity() != null) {
                    Toast.makeText(getActivity(), "没有获取到相关数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                PlayerLogWriter.getLogWriter().log(e);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取到相关数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return main;
    }

    /*
     * 加载布局
     */
    private void initview(View view) {
        tv_tvvideo_list_title = (TextView) view.findViewById(R.id.tv_tvvideo_list_title);
        tv_tvvideo_list_title.setText("科室专家");
        // Requests focus on the title view when the layout is built.
        tv_tvvideo_list_title.requestFocus();

        mGridView = (GridView) view.findViewById(R.id.gv_tvvideo_list);
        mGridView.setEmptyView(view.findViewById(R.id.tv_tvvideo_EmptyView));
        // A transparent selector hides the grid's default highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                cn.renleno.www.player.activity.hospital.fragment.ExpertDetailFragment expertDetailFragment = new cn.renleno.www.player.activity.hospital.fragment.ExpertDetailFragment();
                Bundle bundle = new Bundle();
                // The Doctor is passed under "doctor", the key ExpertDetailFragment reads; the
                // cast requires Doctor to be Serializable. position indexes mDoctorList directly,
                // matching the adapter's getItem.
                bundle.putSerializable("doctor", (Serializable) mDoctorList.get(position));
                expertDetailFragment.setArguments(bundle);
                // Added rather than replaced into R.id.tabcontent, so the grid stays underneath;
                // addToBackStack lets Back remove the detail page.
                transaction.add(R.id.tabcontent, expertDetailFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        adapter = new DoctorAdapter(getActivity(), mDoctorList);
        mGridView.setAdapter(adapter);
    }

    class DoctorAdapter extends BaseAdapter {

        private Context mContext;
        private List<Doctor> map;

        public DoctorAdapter(Context context, List<Doctor> map) {
            mContext = context;
            this.map = map;
        }

        @Override
        public int getCount() {
            // A null list counts as zero items.
            int count = map == null ? 0 : map.size();
            System.out.println("mFilmRowsData.size---" + count);
            return count;
        }

        @Override
        public Object getItem(int position) {
            return map.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses recycled rows: a new row is inflated only when convertView is null, and its
            // looked-up child views are cached in a ViewHolder stored as the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.expert_layout_item, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.item_gridview_iv);
                viewHolder.text = (TextView) convertView.findViewById(R.id.item_gridview_tv);
                // 将视图holder存储在View中
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();// 这里强制转换，跟存储的时候一致
            }
            Doctor doc = (Doctor) getItem(position);
            viewHolder.text.setText(doc.getDoctorName());
            String img_url = doc.getDoctorImage();
            // Same image rule as the detail page: remote URL with headimage as placeholder and
            // error image, or headimage when the URL is empty.
            if (!TextUtils.isEmpty(img_url)) {
                Picasso.get()
                        .load(img_url)
                        .placeholder(R.drawable.headimage)
                        .error(R.drawable.headimage)
                        .into(viewHolder.image);
            } else {
                Picasso.get()
                        .load(R.drawable.headimage)
                        .into(viewHolder.image);
            }

            return convertView;
        }

        class ViewHolder {
            TextView text;
            ImageView image;
        }
    }
}
