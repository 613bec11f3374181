/*
 * Shows debug log text in a scrolling TextView and filters it by tags listed in a checkable
 * ListView. The view starts with the logs LogManager already holds. log() never edits views
 * itself: it sends messages to a Handler, which appends text, registers unseen tags and trims long
 * text. A down button turns auto-scroll to the bottom on and off. The TagList is shared between
 * the handler, the adapter and the click listener. log() must not be called before onCreateView,
 * since it reads commandtv.
 */
package cn.renleno.www.player.activity.logfragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

public class CommandFragment extends Fragment implements AdapterView.OnItemClickListener {
	private TextView commandtv;
	private ImageButton downBtn;
	/**
	 * True while auto-scroll is on. It starts on, and each tap of the down button flips it and
	 * swaps the button's drawable to match.
	 */
	private boolean isDown = true;
	private ScrollView commandsv;
	private ListView selectBox;
	private TagsListAdapter selectboxadapter;
	private TagList tags;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout main = (LinearLayout) inflater.inflate(R.layout.commandfragmentlayout, container, false);
		Point p = new Point();
		getActivity().getWindowManager().getDefaultDisplay().getSize(p);
		main.setPadding(0, 0, 0, 0);
		// Sizes the root to the full width and height of the default display.
		main.setLayoutParams(new ViewGroup.LayoutParams(p.x, p.y));

		downBtn = (ImageButton) main.findViewById(R.id.downbtn);
		commandsv = (ScrollView) main.findViewById(R.id.commandsv);
		commandsv.setPadding(0, 0, 0, 40);
		commandtv = (TextView) main.findViewById(R.id.commandtv);
		commandtv.setFocusable(true);
		downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDown) {
					v.setBackgroundResource(R.drawable.undownbtn);
				} else {
					v.setBackgroundResource(R.drawable.downbtn);
				}
				isDown = !isDown;
			}
		});
		selectBox = (ListView) main.findViewById(R.id.selecttags);
		selectBox.setOnItemClickListener(this);
		// Tags start empty and are added one at a time as messages with new tags arrive. Each new
		// tag is checked by default.
		tags = new TagList();
		selectboxadapter = new TagsListAdapter(getActivity(), tags);
		selectBox.setAdapter(selectboxadapter);
		LogManager logManager = (LogManager) ManagerProvider.getManager(ManagerProvider.LOGMANAGER);
		// Seeds the view with earlier logs before any log() call arrives.
		commandtv.setText(logManager.getDebugLogs());

		selectBox = (ListView) main.findViewById(R.id.selecttags);
		return main;
	}

	/**
	 * When the text is over 5000 chars, a trim message (what=1) is queued before the append
	 * (what=0), and the Handler handles them in that order. For example, 5200 chars are trimmed to
	 * 3200, and then the new entry is added.
	 */
	public void log(String tag, String content) {
		if (commandtv.getText().length() > 5000) {
			String commandcontent = commandtv.getText().toString().substring(2000);
			Message msg = new Message();
			msg.what = 1;
			Bundle data = new Bundle();
			data.putString("data", commandcontent);
			msg.setData(data);
			handler.sendMessage(msg);
		}
		Message msg = new Message();
		msg.what = 0;
		Bundle data = new Bundle();
		data.putString("tag", tag);
		data.putString("data", content);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * Message 0 appends content under a tag and registers tags not seen before. Message 1 trims
	 * the text as it stands when handled, so entries appended since log() are kept.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String command = msg.getData().getString("data");
				String tag = msg.getData().getString("tag");
				// An unseen tag is added before the isSelected check, so the first entry under a
				// new tag is shown, because addTag marks it checked.
				if (!tags.containsTag(tag)) {
					tags.addTag(tag);
					selectboxadapter.notifyDataSetChanged();
				}
				// Entries under unchecked tags are dropped, not stored. Checking the tag again
				// later does not bring them back.
				if (tags.isSelected(tag)) {
					commandtv.append(command);
					if (isDown) {
						// The scroll is posted to a later turn of the message queue rather than
						// run right after the append.
						commandtv.post(new Runnable() {
							@Override
							public void run() {
								commandsv.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});
					}
				}
				break;
			case 1:
				String msg_data = commandtv.getText().toString();
				// The length is checked again because several trim messages can be queued for one
				// overflow. Once the first one cuts the text below 5000, the rest do nothing.
				if (msg_data.length() > 5000) {
					commandtv.setText(msg_data.substring(2000));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows each tag map as a CheckedTextView. It inflates a new view on every call and ignores
	 * the view passed in.
	 */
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
		public Object getItem(int idx) {
			return list.get(idx);
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		@Override
		public View getView(int idx, View view, ViewGroup parent) {
			LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			CheckedTextView cb = (CheckedTextView) layoutinflater.inflate(R.layout.selecttag, null);
			cb.setTextSize(10);
			cb.setText((String) list.get(idx).get("tag"));
			cb.setChecked((Boolean) list.get(idx).get("checked"));
			return cb;
		}
	}

	/**
	 * Maps with keys "tag" (String) and "checked" (Boolean). Lookups scan the list by tag. addTag
	 * does not reject duplicates, so the handler calls containsTag first.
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
			this.add(map);
		}

		/**
		 * Updates every entry whose tag matches. An unknown tag changes nothing.
		 */
		public void setTag(String tag, boolean check) {
			for (Map<String, Object> map : this) {
				if (map.get("tag").equals(tag)) {
					map.put("checked", check);
				}
			}
		}

		/**
		 * Returns the flag of the first match, or false for an unknown tag.
		 */
		public boolean isSelected(String tag) {
			for (Map<String, Object> map : this) {
				if (map.get("tag").equals(tag)) {
					return (Boolean) map.get("checked");
				}
			}
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location, long id) {
		CheckedTextView ctv = (CheckedTextView) view;
		boolean isChecked = ctv.isChecked();
		tags.setTag(ctv.getText().toString(), !isChecked);
		ctv.toggle();
		selectboxadapter.notifyDataSetChanged();
	}

}
