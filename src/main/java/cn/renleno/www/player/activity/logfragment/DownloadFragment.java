/*
 * Polls DownloadManager every 2 seconds and lists its downloads in a ListView with progress bars.
 * updateList flattens each program into a summary row followed by its per-file rows and builds
 * them into tamplist. The polling task then publishes that list as itemlist and refreshes the
 * adapter, which reads only itemlist. onDestroy removes the task, which ends the loop.
 */
package cn.renleno.www.player.activity.logfragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.DownloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadFragment extends Fragment {
	private Runnable task;
	private DownloadListAdapter downloadListAdapter;
	/**
	 * Bound to the looper of the thread that creates the fragment; the polling task runs there.
	 */
	private Handler handler = new Handler();
	private ArrayList<DownloadManager.DownloadProgram> datalist;
	private ArrayList<Map<String, Object>> itemlist;
	/**
	 * Rebuilt from scratch on each updateList call and then assigned to itemlist, so the adapter
	 * is never pointed at a half-built list.
	 */
	private ArrayList<Map<String, Object>> tamplist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Without this, the task would keep reposting itself after the fragment is destroyed.
		handler.removeCallbacks(task);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView main = new ListView(getActivity());
		Point p = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(p);
		main.setLayoutParams(new ViewGroup.LayoutParams(p.x, p.y));
		main.setPadding(0, 0, 0, 200);
		itemlist = new ArrayList<Map<String, Object>>();
		downloadListAdapter = new DownloadListAdapter(getActivity());
		main.setAdapter(downloadListAdapter);

		// Each run rebuilds the rows, swaps them in, refreshes the list and reschedules itself
		// 2000 ms later. The first run is posted right away below.
		task = new Runnable() {
			@Override
			public void run() {
				updateList();
				itemlist = tamplist;
				downloadListAdapter.notifyDataSetChanged();
				handler.postDelayed(this, 2000);
			}
		};
		handler.post(task);
		return main;
	}

	/**
	 * Locks the manager's program list while reading it. A program with no files gives one row
	 * with progress 1 (shown as 100%) and size 0. Otherwise it gives a summary row with the mean
	 * progress and the total size, followed by the file maps themselves, which are the manager's
	 * own map objects added by reference.
	 */
	public void updateList() {
		tamplist = new ArrayList<Map<String, Object>>();
		DownloadManager manager = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
		datalist = manager.getDowloadProgramlist();
		synchronized (datalist) {
			for (DownloadManager.DownloadProgram dp : datalist) {
				if (dp.getDownloadlist().size() == 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("filepath", "Name:" + dp.getProgramName() + ",Type:" + dp.getType());
					map.put("progress", 1f);
					map.put("size", 0L);
					tamplist.add(map);
					continue;
				} else {
					float progressCount = 0f;
					long sizeCount = 0;
					for (Map<String, Object> map : dp.getDownloadlist()) {
						// Each file map must hold "progress" as a Float fraction and "size" as a
						// Long, or these casts fail. For example, files at 0.5 and 1.0 of 100 and
						// 300 bytes give a summary of 0.75 and 400 bytes.
						progressCount += ((Float) (map.get("progress")));
						sizeCount += ((Long) (map.get("size")));
					}
					// This branch runs only when the list is non-empty, so the division is never
					// by zero.
					progressCount = progressCount / dp.getDownloadlist().size();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("filepath", "ProgramName" + ":" + dp.getProgramName());
					map.put("progress", progressCount);
					map.put("size", sizeCount);
					tamplist.add(map);
					tamplist.addAll(dp.getDownloadlist());
				}
			}
		}
	}

	class DownloadListAdapter extends BaseAdapter {
		private class ViewHolder {
			TextView filename;
			ProgressBar progress;
			TextView size;
			TextView percentage;
		}

		ViewHolder vh;
		private Context context;

		public DownloadListAdapter(Context context) {
			this.context = context;
			itemlist = new ArrayList<Map<String, Object>>();
		}

		@Override
		public int getCount() {
			return itemlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				convertView = inflater.inflate(R.layout.downloadlistitem, null);
				vh = new ViewHolder();
				vh.filename = (TextView) convertView.findViewById(R.id.filename);
				vh.filename.setTextSize(30);
				vh.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				vh.size = (TextView) convertView.findViewById(R.id.size);
				vh.size.setTextSize(30);
				vh.percentage = (TextView) convertView.findViewById(R.id.percentage);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			synchronized (itemlist) {

				vh.filename.setText((String) (itemlist.get(position).get("filepath")));
				// progress is a fraction from 0 to 1. For example, 0.756 gives a bar value of 75
				// (the fraction is truncated) and the text 75.60%.
				int progeressInt = (int) (((Float) (itemlist.get(position).get("progress"))) * 100);
				vh.progress.setProgress(progeressInt);
				String progeressString = String.format("%.2f", (((Float) (itemlist.get(position).get("progress"))) * 100)) + "%";
				vh.percentage.setText(progeressString);
				String sizeString = null;
				Long sizeLong = (Long) itemlist.get(position).get("size");
				// A negative size is shown as "error". Otherwise it is formatted as a readable
				// file size.
				if (sizeLong >= 0) {
					sizeString = Formatter.formatFileSize(context, sizeLong);
				} else {
					sizeString = "error";
				}
				vh.size.setText(sizeString);
			}
			return convertView;
		}
	}

}
