/*
 * Shows a three-column grid of six playback and service control buttons and routes each tap to the
 * hosting PlayerActivity. Labels and their string resource ids are built once in onCreate, the
 * grid is inflated in onCreateView, and the adapter is attached in onActivityCreated once the view
 * exists. Each item view is tagged with its resource id, and onItemClick switches on that tag. The
 * context must be a PlayerActivity, because every action casts to it.
 */
package cn.renleno.www.player.menu;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.player.R;
import cn.renleno.www.player.activity.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class ControlFragment extends Fragment implements
		UniversalRecyclerAdapter.OnItemClickLitener {
	
	/**
	 * Set by newInstance; when the system recreates the fragment through the empty constructor it
	 * is null, and onCreate falls back to the activity.
	 */
	Context mContext;
	List<ListDataBean> datas = new ArrayList<ListDataBean>();
	RecyclerView gridview;

	public static ControlFragment newInstance(Context mContext) {
		ControlFragment newFragment = new ControlFragment();
		newFragment.mContext = mContext;
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mContext == null) {
			mContext = getActivity();
		}
		// Adds six entries; their order is the order of the grid cells.
		initData();
	}

	private void initData() {
		datas.add(new ListDataBean(getString(R.string.control_play),
				R.string.control_play));
		datas.add(new ListDataBean(getString(R.string.control_pause),
				R.string.control_pause));
		datas.add(new ListDataBean(getString(R.string.control_stop),
				R.string.control_stop));
		datas.add(new ListDataBean(getString(R.string.control_startserver),
				R.string.control_startserver));
		datas.add(new ListDataBean(getString(R.string.control_stopserver),
				R.string.control_stopserver));
		datas.add(new ListDataBean(getString(R.string.control_reset),
				R.string.control_reset));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_control, container, false);

		// Three columns, so the six buttons fill two rows.
		GridLayoutManager gm = new GridLayoutManager(mContext, 3);
		gridview = (RecyclerView) view
				.findViewById(R.id.fragment_control_content);
		gridview.setLayoutManager(gm);
		// Adds 5 px of spacing to the right of and below every cell.
		gridview.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view,
					RecyclerView parent, RecyclerView.State state) {
				outRect.right = 5;
				outRect.bottom = 5;
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Built here and not in onCreateView because it needs gridview, which onCreateView has
		// already assigned.
		UniversalRecyclerAdapter<ListDataBean> adapter = new UniversalRecyclerAdapter<ListDataBean>(
				R.layout.fragment_setting_tabs_item, mContext, datas) {

			@Override
			public void setContent(ViewHolder viewHolder, ListDataBean data,int position) {
				// The int id is boxed as an Integer tag, which onItemClick unboxes to pick the
				// action.
				viewHolder.getItemView().setTag(data.content_id);
				viewHolder.getItemView().setBackground(ControlFragment.this.getResources().getDrawable(R.drawable.button_background_selector));
				viewHolder.setText(R.id.menu_setting_tabs_text, data.content);
			}
		};
		adapter.setOnItemClickLitener(this);
		gridview.setAdapter(adapter);

	}

	@Override
	public void onItemClick(View view, int position) {
        // Dispatches on the tag and not on position, so the grid order can change without changing
        // the actions.
        int tag = (int) view.getTag();
        switch (tag){
            case R.string.control_play:
                ((PlayerActivity)mContext).play();
                break;
            case R.string.control_pause:
                ((PlayerActivity)mContext).pause();
                break;
            case R.string.control_stop:
                ((PlayerActivity)mContext).stop();
                break;
            // Starts the player service before the face recognition service; the stop case shuts
            // them down in the reverse order.
            case R.string.control_startserver:
                ((PlayerActivity)mContext).startPlayerService();
                ((PlayerActivity)mContext).startFaceRecognitionService();
                break;
            case R.string.control_stopserver:
                ((PlayerActivity)mContext).stopFaceRecognitionService();
                ((PlayerActivity)mContext).stopPlayerService();
                break;
            case R.string.control_reset:
                ((PlayerActivity)mContext).reset();
                break;

        }
		// Prints the tapped label to stdout for every click, including tags that match no case.
		System.out.println(getString(tag));
	}
	
}
