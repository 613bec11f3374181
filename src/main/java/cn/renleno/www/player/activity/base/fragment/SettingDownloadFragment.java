/*
 * Shows the download manager's programs as a header summary plus a scrolling file list, refreshed
 * every two seconds. initView calls getDownload, which binds the header views and the list, then
 * posts a Runnable that calls updateList to rebuild tamplist. The Runnable puts the first row in
 * the header and the remaining rows in itemlist for the adapter, then reposts itself until
 * onDestroy removes it. The scroll listener stores the first visible row in curItem, so each
 * refresh restores the position. Rows are maps with "filepath", "progress" (a fraction), "size"
 * (bytes, where negative means a failure) and, for adapter rows, an optional "originalName".
 */
package cn.renleno.www.player.activity.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.DownloadManager;
import cn.renleno.www.player.utils.StorageUtil;
import cn.renleno.www.player.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingDownloadFragment extends BaseSettingFragment{
	
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper; task runs
	 * there and can touch the views directly.
	 */
	private Handler handler=new Handler();
	private Runnable task;
	private ListView downloadList;
	/**
	 * Rows shown by the adapter, which reads this field on every call; each refresh replaces the
	 * list and then notifies the adapter.
	 */
	private List<Map<String, Object>> itemlist;
	private DownloadListAdapter downloadListAdapter;
	/**
	 * First visible row, restored by setSelection after each refresh.
	 */
	private int curItem=0;
	private ArrayList<DownloadManager.DownloadProgram> datalist;
	/**
	 * Distance one D-pad press scrolls; it stays 0 until the list is measured taller than 100 px.
	 */
	private int downloadListScrollPos=0;
	/**
	 * Rows from the latest updateList; row 0 is the header summary.
	 */
	private ArrayList<Map<String, Object>> tamplist;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// Stops the two-second loop; otherwise the Runnable would keep reposting itself and
		// updating views after destroy.
		handler.removeCallbacks(task);
		super.onDestroy();
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_tab_download;
	}

	@Override
	public void initView(View view) {
		getDownload(view);
	}
	
	/**
	 * 初始化下载任务列表
	 * @param tabView
	 */
	private void getDownload(View tabView){
		// A non-null task means the loop is already running; this guard stops a second initView
		// from starting another loop.
		if(task != null){
			return;
		}
	    TextView programNameTv = (TextView)tabView.findViewById(R.id.download_program_name);
	    ProgressBar downloadProgress = (ProgressBar)tabView.findViewById(R.id.download_progress);
	    TextView downloadTotalSize = (TextView)tabView.findViewById(R.id.download_total_size);
	    TextView downloadCount = (TextView)tabView.findViewById(R.id.download_count);
	    TextView downloadState = (TextView)tabView.findViewById(R.id.download_state);
	    
		downloadList = (ListView) tabView.findViewById(R.id.download_list);
		// Keeps focus off the list, so D-pad scrolling is driven by onKeyDown instead.
		downloadList.setFocusable(false);
		downloadList.setFocusableInTouchMode(false);
		itemlist = new ArrayList<Map<String,Object>>();
		downloadListAdapter = new DownloadListAdapter(getActivity());
		downloadList.setAdapter(downloadListAdapter);
		downloadList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				curItem = firstVisibleItem;
			}
		});
		task = new Runnable() {
			public void run() {
				updateList();
				// subList is a view of everything after the header; with 4 rows in tamplist,
				// itemlist gets 3 and the count shows "3". updateList makes a new tamplist each
				// time, so a later rebuild leaves this view intact.
				if(tamplist != null && tamplist.size() > 1){
					itemlist = tamplist.subList(1, tamplist.size());
				}else{
					itemlist = new ArrayList<>();
				}
				// updateList always adds at least one row (a placeholder when there are no
				// programs), so this branch runs after every rebuild.
				if(tamplist.size() > 0){
					HashMap<String,Object> map = (HashMap<String, Object>)tamplist.get(0);
					String aa = (String)map.get("filepath");
					// A different program name at the top means a different download, so the list
					// scrolls back to its first row.
					if(!StringUtil.equals(programNameTv.getText().toString(), aa)){
						curItem = 0;
					}
					programNameTv.setText(aa);
					// Converts the fraction to a percentage by multiplying by 100; 0.4567 gives 45
					// on the bar (truncated) and "45.67%" as text.
					int progeressInt1 = (int) ((Float)map.get("progress")*100);
					downloadProgress.setProgress(progeressInt1);
					String progeressString1 = String.format("%.2f", ((Float)map.get("progress"))*100)+"%";
					Long sizeLong = (Long)map.get("size");
					String sizeString;
				    // A negative size shows "error" in the header.
				    if (sizeLong>=0){
				    	sizeString = StorageUtil.formatFileSize(sizeLong);
				    }else{
				    	sizeString = "error";
				    }
					downloadTotalSize.setText(sizeString);
					downloadCount.setText(""+itemlist.size());
					downloadState.setText(progeressString1);
				}
				downloadListAdapter.notifyDataSetChanged();
				downloadList.setSelection(curItem);
				// Reposting itself keeps the refresh running every 2000 ms.
				handler.postDelayed(this, 2 * 1000);// 设置延迟时间，此处是2000ms
			}
		};
		handler.post(task);// 此处立即执行设置好的任务
	}
	
	/**
	 * 更新要显示的下载列表，固定前面添加正在下载的第一位置
	 */
	public void updateList(){
		// A new list each call, so the subList taken from the previous list stays valid.
		tamplist = new ArrayList<Map<String, Object>>();
		DownloadManager downloadManager = (DownloadManager) ManagerProvider.getManager(ManagerProvider.DOWNLOADMANAGER);
		// Holds the manager list's monitor while reading it, excluding other code that
		// synchronizes on the same list object.
		synchronized (datalist = downloadManager.getDowloadProgramlist()) {
            if(datalist.size() == 0){
            	// Placeholder header with an empty name and zero progress and size, used when no
            	// program exists.
            	HashMap<String, Object> emptyMap = new HashMap<String, Object>();
            	emptyMap.put("filepath", "");
    			emptyMap.put("progress", 0.0f);
    			emptyMap.put("size", 0l);
    			tamplist.add(emptyMap);
            }
            for(DownloadManager.DownloadProgram dp : datalist){
            	// A program with no files becomes one finished row (progress 1.0, size 0) and has
            	// no file rows.
            	if(dp.getDownloadlist().size() == 0){
            		HashMap<String, Object> emptyMap = new HashMap<String, Object>();
        			emptyMap.put("filepath", dp.getProgramName());
        			emptyMap.put("progress", 1.0f);
        			emptyMap.put("size", 0l);
        			tamplist.add(emptyMap);
            		continue;
            	}
            	// Progress is an unweighted mean, and only positive sizes are added. For files at
            	// 0.5 and 1.0 with sizes 100 and -1, the result is 0.75 and 100.
            	float progressCount = 0,progress=0;
            	long sizeCount = 0,size=0;
            	for(Map<String, Object> obj : dp.getDownloadlist()){
            		progress = (Float) obj.get("progress");
            		size = (Long) obj.get("size");
            		progressCount += progress;
            		sizeCount += size > 0 ? size : 0;
            	}
            	progressCount = progressCount / (float) dp.getDownloadlist().size();
            	HashMap<String, Object> emptyMap = new HashMap<String, Object>();
    			emptyMap.put("filepath", dp.getProgramName()+"");
    			emptyMap.put("progress", progressCount);
    			emptyMap.put("size", sizeCount);
    			tamplist.add(emptyMap);
    			// The program's file rows follow its summary row, so row 0 is always the first
    			// program's summary.
    			tamplist.addAll(dp.getDownloadlist());
            }
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The height is captured once, so each press scrolls one full list height; until then
		// presses are consumed but move nothing.
		if(downloadListScrollPos == 0 && downloadList.getHeight() > 100){
			downloadListScrollPos = downloadList.getHeight();
		}
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_DOWN:
			downloadList.scrollListBy(downloadListScrollPos);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			downloadList.scrollListBy(-downloadListScrollPos);
			return true;
		default:
			return false;
		}
	};

	
	/**
	 * Supplies its rows from the fragment's itemlist rather than a list of its own.
	 */
	class DownloadListAdapter extends BaseAdapter {

		/**
		 * One holder field, reassigned to the current row's holder on each getView call.
		 */
		ViewHolder vh;// 优化用的
		
		private Context context;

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
		

		public DownloadListAdapter(Context c) {
			this.context = c;
			// Resets the fragment's itemlist so getCount works before the first refresh.
			itemlist = new ArrayList<Map<String,Object>>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
				convertView = inflater.inflate(R.layout.downloadlistitem, null);
				vh = new ViewHolder();
				vh.filename = (TextView) convertView.findViewById(R.id.filename);
				vh.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				vh.size = (TextView) convertView.findViewById(R.id.size);
				vh.percentage = (TextView) convertView.findViewById(R.id.percentage);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Locks the itemlist object that is current when the row is drawn.
			synchronized (itemlist) {
				// Shows "originalName" when it is not blank, otherwise "filepath".
				vh.filename.setText(StringUtil.isNotBlank((String)itemlist.get(position)
						.get("originalName")) ? (String)itemlist.get(position)
						.get("originalName") : (String)itemlist.get(position)
						.get("filepath"));
				int progeressInt = (int) ((Float)itemlist.get(position)
						.get("progress")*100);
				vh.progress.setProgress(progeressInt);
				String progeressString = String.format("%.2f", ((Float)itemlist.get(position)
						.get("progress"))*100)+"%";
				vh.percentage.setText(progeressString);
				Long sizeLong = (Long)itemlist.get(position).get("size");
				String sizeString;
			    if (sizeLong>=0){
			    	sizeString = StorageUtil.formatFileSize(sizeLong);
			    }else if(sizeLong == -1){
			    	sizeString = "文件不存在";
			    }else{
			    	sizeString = "error";
			    }
				vh.size.setText(sizeString);
				return convertView;
			}
		}

		private class ViewHolder {
			TextView filename;
			ProgressBar progress;
			TextView size;
			TextView percentage;
		}
	}
}
