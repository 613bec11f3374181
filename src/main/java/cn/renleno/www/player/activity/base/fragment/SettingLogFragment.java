/*
 * Shows the debug log text in a scroll view, with a checkable list of tags that filters new
 * entries. log() packs each entry into a Message for the handler. The handler registers unseen
 * tags as checked, appends entries whose tag is checked, trims long text, and auto-scrolls when
 * that is enabled. initView calls getLog, which wires the views, creates the TagList and its
 * adapter, and loads the earlier logs from LogManager. log ignores calls until commandtv has been
 * bound. A button toggles auto-scroll, and D-pad keys scroll the log.
 */
package cn.renleno.www.player.activity.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.renleno.www.player.R;
import cn.renleno.www.player.global.ManagerProvider;
import cn.renleno.www.player.manager.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingLogFragment extends BaseSettingFragment {
	
	private TextView commandtv;
	private TagList tags;
	private ImageButton downBtn;
	/**
	 * Auto-scroll flag, on at start and flipped by downBtn.
	 */
	private boolean isDown=true;
	private ScrollView commandsv;
	private ListView selectBox;
	private TagsListAdapter selectboxadapter;
	/**
	 * Bound to the thread that constructs the fragment. Message 1 trims the text as it stands when
	 * handled, and message 0 appends one entry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String newCommandStr = commandtv.getText().toString();
				// When the text passes 5000 characters, the oldest 2000 are dropped; 5100
				// characters become 3100.
				if (newCommandStr.length() > 5000) {
					commandtv.setText(newCommandStr.substring(2000));
				}
				break;
			case 0:
				String commandStr = msg.getData().getString("data");
				String tag = msg.getData().getString("tag");
				// A new tag is added as checked, so its first entry is shown and the tag appears
				// in the filter list.
				if (!tags.containsTag(tag)) {
					tags.addTag(tag);
					selectboxadapter.notifyDataSetChanged();
				}
				// Entries for unchecked tags are discarded, not hidden, so checking the tag again
				// does not bring them back.
				if (tags.isSelected(tag)) {
					commandtv.append(commandStr);
					//开启自动滚动时滚动到最底部
					if (isDown) {
						// Posted so the scroll runs after the TextView has laid out the appended
						// text.
						commandtv.post(new Runnable() {
							@Override
							public void run() {
								commandsv.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				}
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_tab_log;
	}

	@Override
	public void initView(View view) {
		getLog(view);
	}
	/**
	 * 初始化日志显示
	 * @param tabView
	 */
	private void getLog(View tabView){
		downBtn = (ImageButton) tabView.findViewById(R.id.downbtn);
		commandsv = (ScrollView) tabView.findViewById(R.id.commandsv);
		commandsv.setFocusable(false);
		commandsv.setFocusableInTouchMode(false);
		commandsv.setPadding(0, 0, 0, 40);
		commandtv = (TextView) tabView.findViewById(R.id.commandtv);
		commandtv.setFocusable(true);
		downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the icon for the state being switched to before the flag flips.
				if(isDown){
					v.setBackgroundResource(R.drawable.undownbtn);
				}else{
					v.setBackgroundResource(R.drawable.downbtn);
				}
				isDown = !isDown;
			}
		});
		selectBox = (ListView) tabView.findViewById(R.id.selecttags);
		selectBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are CheckedTextViews from TagsListAdapter, so the tag name is read from the
				// row's text.
				CheckedTextView ctv = (CheckedTextView) view;
				boolean currentCheck = ctv.isChecked();
				tags.setTag(ctv.getText().toString(), !currentCheck);
				ctv.toggle();
				selectboxadapter.notifyDataSetChanged();
			}
		});
		
		tags = new TagList();
		selectboxadapter = new TagsListAdapter(getActivity(), tags);
		selectBox.setAdapter(selectboxadapter);
		
		LogManager logManager = (LogManager)ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		// Earlier logs are shown first, and the handler appends new entries after them.
		commandtv.setText(logManager.getDebugLogs());
		
		selectBox = (ListView) tabView.findViewById(R.id.selecttags);
	}
	
	public void log(String tag, String content) {
		// Calls before the views are bound are dropped.
		if (commandtv == null) {
			return;
		}
		// The length is checked on the caller's thread; the queued trim checks it again when
		// handled. The handler then processes it before the append sent next.
		if (commandtv.getText().length() > 5000) {
			String commandcontent = commandtv.getText().toString()
					.substring(2000);
			Message msg1 = new Message();
			msg1.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("data", commandcontent);
			msg1.setData(bundle);
			handler.sendMessage(msg1);
		}
		Message msg = new Message();
		msg.what = 0;
		Bundle bundle2 = new Bundle();
		bundle2.putString("tag", tag);
		bundle2.putString("data", content);
		msg.setData(bundle2);
		handler.sendMessage(msg);
	}

	/**
	 * Tag rows as maps with "tag" and "checked". Lookups scan in order: containsTag and isSelected
	 * stop at the first match, while setTag updates every match.
	 */
	private class TagList extends ArrayList<Map<String, Object>> {
		private static final long serialVersionUID = 1L;

		public TagList() {
		}

		public boolean containsTag(String tag) {
			for (Map<String, Object> map : this) {
				if (map.get("tag").equals(tag)) {
					return true;
				}
			}
			return false;
		}

		public void addTag(String tag) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tag", tag);
			map.put("checked", true);
			add(map);
		}

		public void setTag(String tag, boolean checked) {
			for (Map<String, Object> map : this) {
				if (map.get("tag").equals(tag)) {
					map.put("checked", checked);
				}
			}
		}

		public boolean isSelected(String tag) {
			for (Map<String, Object> map : this) {
				if (map.get("tag").equals(tag)) {
					return (Boolean) map.get("checked");
				}
			}
			// A tag not in the list counts as unselected.
			return false;
		}
	}

	class TagsListAdapter extends BaseAdapter {

		Context context;

		List<Map<String, Object>> list;

		public TagsListAdapter(Context context, List<Map<String, Object>> list) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new CheckedTextView and sets its text and check state from the
			// tag's map.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService("layout_inflater");
			CheckedTextView cb = (CheckedTextView) inflater.inflate(
					R.layout.selecttag, null);
			cb.setText((String)list.get(position).get("tag"));
			cb.setChecked((Boolean) list.get(position).get("checked"));
			return cb;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// arrowScroll moves the scroll view by one arrow step up or down; other keys return
			// false.
			commandsv.arrowScroll(View.FOCUS_DOWN);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			commandsv.arrowScroll(View.FOCUS_UP);
			return true;
		default:
			return false;
		}
	};
}
