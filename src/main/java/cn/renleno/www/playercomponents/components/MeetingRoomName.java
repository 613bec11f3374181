/*
 * Shows a meeting room's name, fetched by device id from a configured server address and refreshed
 * on a timer. setElement builds the request address and the text cell. play posts RefreshRunnable
 * to a private background thread, which polls the server, reschedules itself and hands changed
 * responses to handleMessage on the thread that constructed the view. handleMessage parses the
 * JSON into CheckedBooking and, through a second CHANGE message, writes the first booking's room
 * name into the cell. pause and stop cancel pending work on both handlers, and release also quits
 * the background thread.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.renleno.www.models.meeting.CheckedBooking;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.components.util.MeetingTextView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.serialization.GSONHelper;
import cn.renleno.www.player.utils.MeetingUtil;

import java.net.URL;
import java.util.ArrayList;

/**
 * 会议室名称
 */
public class MeetingRoomName extends BaseElementView implements Handler.Callback {

	private String deviceID;
	private String url;
	private State state = State.NONE;
	private MeetingTextView cell;
	/**
	 * Milliseconds between polls; the configured refreshInterval is in seconds and is multiplied
	 * by 1000 in setElement.
	 */
	private int refreshInterval;
	private RefreshRunnable runnable;
	private Context context;
	private HandlerThread refreshThread;
	/**
	 * Runs RefreshRunnable on refreshThread, so the network call happens off the constructing
	 * thread.
	 */
	private Handler refreshHandler;
	/**
	 * Bound to the looper of the thread that constructs the view, with this class as callback, so
	 * handleMessage runs there and can update the cell.
	 */
	private Handler updataHandler;
	private final static int REFRESH = 0;
	private final static int CHANGE = 1;
	private static final String WEB_ASPX = "/sw.aspx?";
	private static final String WEB_PAR = "responderId=managementResponder&action=getmeetingroombydeviceid&deviceid=";
	private static final String WEB_PAGE = WEB_ASPX+WEB_PAR;
	/**
	 * Bookings from the latest successful response; the cell shows the room name of element 0.
	 */
	ArrayList<CheckedBooking.CheckedBookingModel> models;
	
	/**
	 * 会议室名称
	 * 
	 * @param context
	 */
	public MeetingRoomName(Context context) {
		super(context);
		this.context = context;
		refreshThread = new HandlerThread("MeetingRoomNameThread");
		refreshThread.start();
		refreshHandler = new Handler(refreshThread.getLooper());
		updataHandler = new Handler(this);
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// Any failure here is swallowed and leaves cell null, after which play() returns without
		// starting the poll.
		try {
			ElementData pd = element.getElementData();
			deviceID = (String) element.getDataProvider().getData("deviceid");
			url = pd.get("url");
			parseUrl();
			refreshInterval = Integer.parseInt(pd.get("refreshInterval")) * 1000;
			runnable = new RefreshRunnable();
			MeetingTextView.Builder builder = new MeetingTextView.Builder(context);
			builder.setFontWeight("true");
			builder.setTextColor(pd.get("textColor"));
			builder.setTextSize(pd.get("textSize"));
			builder.setGravity("center");
			setBackgroundColor(0);
			cell = builder.build();
			addView(cell);
		} catch (Exception e) {

		}

	}

	/**
	 * Builds the request address. One trailing slash is dropped. An address with a non-empty path
	 * such as /app/page.aspx then gets only ? plus the query, while a bare server address gets
	 * /sw.aspx? plus the query; both end with the device id.
	 */
	private void parseUrl() {
		url = url.trim();
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		if (getUriPath(url).length() > 0) {
			url = url + "?" + WEB_PAR + deviceID;
		} else {
			url = url + WEB_PAGE + deviceID;
		}
	}

	/**
	 * Returns the URL path, or the whole input when it cannot be parsed as a URL, so an unparsable
	 * non-empty string counts as having a path.
	 */
	private String getUriPath(String str) {
		String path = str;
		try {
			URL temp = new URL(str);
			path = temp.getPath();
		} catch (Exception e) {

		}
		return path;
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		if (state == State.PLAYING || cell == null) {
			return;
		}
		state = State.PLAYING;
		// Clearing first keeps a single polling chain; the first poll runs one second after play.
		refreshHandler.removeCallbacksAndMessages(null);
		refreshHandler.postDelayed(runnable, 1000);
	}

	@Override
	public void pause() {
		refreshHandler.removeCallbacksAndMessages(null);
		updataHandler.removeCallbacksAndMessages(null);
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.INVISIBLE);
		refreshHandler.removeCallbacksAndMessages(null);
		updataHandler.removeCallbacksAndMessages(null);
		state = State.STOPED;
	}

	@Override
	public void release() {
		setVisibility(View.INVISIBLE);
		if (refreshHandler != null) {
			refreshHandler.removeCallbacksAndMessages(null);
		}
		if (refreshThread != null) {
			refreshThread.quit();
		}
		if (updataHandler != null) {
			updataHandler.removeCallbacksAndMessages(null);
		}
		if (models != null) {
			models.clear();
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	class RefreshRunnable implements Runnable {
		StringBuilder lastData = new StringBuilder();

		@Override
		public void run() {
			String newData = MeetingUtil.getData(url);
			// Only changed responses are forwarded, and only while playing; lastData is updated
			// either way.
			if (!lastData.toString().equals(newData)) {
				if (state == State.PLAYING) {
					updataHandler.obtainMessage(REFRESH, newData)
							.sendToTarget();
				}
				lastData.delete(0, lastData.length());
				lastData.append(newData);
			}
			// The runnable reschedules itself, so polling continues until pause, stop or release
			// removes it.
			refreshHandler.postDelayed(runnable, refreshInterval);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		CheckedBooking model;
		switch (msg.what) {
		case REFRESH:
			String json = (String) msg.obj;
			boolean action = true;
			// A null or "error" response clears the displayed name.
			if (json == null || json.equals("error")) {
				action = false;
			}
			if (action) {
				model = null;
				try {
					// Line breaks are removed before parsing; spaces are kept.
					model = GSONHelper.getInstance().fromJson(
							json.replace("\r\n", ""),
							CheckedBooking.class);
				} catch (Exception e) {
				}
				// When parsing fails, model stays null and both the current text and models are
				// kept.
				if (model != null) {
					if (models != null && models.size() != 0) {
						models.clear();
						models = null;
					}
					// The flag is read as a boolean string; on anything but "true" the text is
					// left as it was, though models may already have been cleared above.
					if (Boolean.parseBoolean(model.getFirst())) {
						models = model.getSecond();
						if (models != null) {
							updataHandler.removeCallbacksAndMessages(null);
							// Pending CHANGE messages are dropped first, so only one update for
							// the new list is queued.
							updataHandler.sendEmptyMessage(CHANGE);
						}
					}
				}
			} else {
				cell.setText("");
			}
			break;
		case CHANGE:
			try {
				// An empty list throws here and the exception is swallowed, leaving the previous
				// text.
				cell.setText(models.get(0).getRoomName());
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void doDraw(Canvas canvas) {
		Bitmap bmp = null;
		try {
			// Copies this view's drawing cache onto the shared canvas at its window position,
			// scaled to the layout width and height; the bitmap is recycled and the cache is
			// disabled after each draw.
			if (state != State.STOPED) {
				ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
				this.setDrawingCacheEnabled(true);
				bmp = this.getDrawingCache();
				int[] xy = new int[2];
				this.getLocationInWindow(xy);
				Rect rect1 = new Rect(xy[0], xy[1], xy[0] + layoutParams.width,
						xy[1] + layoutParams.height);
				Rect rect2 = new Rect(0, 0, layoutParams.width,
						layoutParams.height);
				canvas.drawBitmap(bmp, rect2, rect1, new Paint());
				bmp.recycle();
				this.setDrawingCacheEnabled(false);
			}

		} catch (Exception e) {
			this.setDrawingCacheEnabled(false);
			ComponentLogWriter.getLogWriter().log(e);
		}
	}
}
