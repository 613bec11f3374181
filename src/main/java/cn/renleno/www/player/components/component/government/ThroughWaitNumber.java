/*
 * Shows one queue window's waiting entries as a table, refreshed by polling a web address.
 * setElement reads the settings and builds the rows through initAll, and setWindowNumber then
 * completes the url and starts the poll loop on a background HandlerThread. Each poll whose
 * response text has changed is passed to changeHandler as REFRESH, parsed into models and laid
 * over the body rows by CHANGE, which pages through them when entries outnumber rows. play, pause
 * and stop move state between PLAYING, PAUSED and STOPED and clear the matching handler queues.
 */
package cn.renleno.www.player.components.component.government;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.renleno.www.constant.enums.State;
import cn.renleno.www.models.government.meeting.MeetingTableData;
import cn.renleno.www.models.government.queue.WindowWaitModel;
import cn.renleno.www.player.components.component.government.util.CompositeWaitTableRow;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.BaseElementView;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.utils.BaseUtils;
import cn.renleno.www.player.utils.MeetingUtil;
import cn.renleno.www.serialization.GSONHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ThroughWaitNumber extends BaseElementView implements Handler.Callback {
	private static final String WEB_PAR_WINDOW = "responderId=queuerecord&action=getwaitbywin&win=";
	private static final String WEB_PAGE_WINDOW = "/sw.aspx?responderId=queuerecord&action=getwaitbywin&win=";
	private Context context;
	private LinearLayout table;
	private MeetingTableData.MeetingTableModel tableModel;
	private List<WindowWaitModel.SecondBean> models;
	private State state = State.NONE;
	private boolean isInitOK = false;
	private ImageView imageView;
	private String deviceID;
	private Handler refreshHandler;
	private RefreshRunnable runnable;
	private String url;
	private ProgramPlayer programPlayer;
	private int pageInterval = 5000;
	private int refreshInterval = 30000;
	private String borderColor = "#FF0000";
	private int border;
	private String bgColor;
	private int cellpadding;
	private Boolean isHideTableBorder = false;
	private Boolean isHideHeader = false;
	private HandlerThread updataThread;
	/**
	 * Message codes for handleMessage: REFRESH carries the fetched text as obj, CHANGE repaints
	 * the rows and reschedules itself while paging, and CLEAN blanks every row.
	 */
	private static final int REFRESH = 0;
	private static final int CHANGE = 1;
	private static final int CLEAN = 2;
	private static final String BORDER_COLOR = "#FF0000";
	private static final String BACKGROUND_COLOR = "#00FFFFFF";
	private static final int BORDER = 1;
	private static final int CELLPADDING = 1;
	private Handler changeHandler;
	private String windowNumber = "-1000";
	/**
	 * Holds the last response delivered while playing; stop empties it, so the first fetch after a
	 * restart is always delivered.
	 */
	StringBuilder lastData = new StringBuilder();
	/**
	 * While paging, offset is the index of the entry shown in the first body row, and sun is that
	 * row's wrapped index.
	 */
	int offset = 0;
	int sun = 0;
	private ArrayList<CompositeWaitTableRow> tableRows;
	private String floor;

	public ThroughWaitNumber(Context context) {
		super(context);
		this.context = context;
		models = new ArrayList<>();
		tableRows = new ArrayList<>();
		// Fetches run on this dedicated thread, so the network call in RefreshRunnable stays off
		// the constructing thread; changeHandler uses the constructing thread's looper, so row
		// updates run there.
		updataThread = new HandlerThread("WaitNumberThread");
		updataThread.start();
		refreshHandler = new Handler(updataThread.getLooper(),this);
		changeHandler = new Handler(this);
	}

	@Override
	public void setElement(Element element) {
		String html = element.getElementData().get("content");
		programPlayer = (ProgramPlayer) BaseUtils.findProgramPlayerByView(element.getParent().getView());
		try {
			// The value is given in seconds and scaled to milliseconds, so "3" gives 3000; a
			// missing or non-numeric value keeps the default of 5 s for paging and 30 s for
			// refresh.
			pageInterval = Integer.parseInt(element.getElementData().get("pageInterval")) * 1000;
		} catch (Exception e) {
		}
		try {
			refreshInterval = Integer.parseInt(element.getElementData().get("refreshInterval")) * 1000;
		} catch (Exception e) {
		}
		try {
			floor = element.getElementData().get("floor");
		} catch (Exception e) {
			floor = "";
		}
		try {
			isHideTableBorder = Boolean.parseBoolean(element.getElementData().get("isHideTableBorder"));
		} catch (Exception e) {
			isHideTableBorder = false;
		}
		try {
			isHideHeader = Boolean.parseBoolean(element.getElementData().get("isHideHeader"));
		} catch (Exception e) {
			isHideHeader = false;
		}
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(imageView);
		BaseUtils.setImageViewSrc("backgroundImage", element, context, imageView);
		try {
			url = element.getElementData().get("url");
			if (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
			deviceID = (String) element.getDataProvider().getData("deviceid");
			runnable = new RefreshRunnable();
			// The content is unescaped and parsed into the table layout; a null result leaves
			// tableModel null, so initAll builds nothing, isInitOK stays false and polls never
			// fetch.
			html = MeetingUtil.HTMLUndecode(html);
			MeetingTableData tableData = MeetingUtil.xml2MeetingTableData(html);
			if (tableData != null) {
				tableModel = tableData.getTable();
			} else {
				tableModel = null;
			}
			table = new LinearLayout(context);
			table.setOrientation(LinearLayout.VERTICAL);
			this.addView(table);
			initAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Completes the url with the window query and restarts polling, with the first fetch after one
	 * second; clearing pending callbacks first keeps a single loop running.
	 */
	public void setWindowNumber(String windowNumber) {
		this.windowNumber = windowNumber;
		parseUrl();
		state = State.PLAYING;
		refreshHandler.removeCallbacksAndMessages(null);
		refreshHandler.postDelayed(runnable, 1000);
	}
	
	// Appends the window query to the url; a url without a path gets the default page.
	private void parseUrl(){
		url = url.trim();
		if(url.endsWith("/")){
			url = url.substring(0,url.length()-1);
		}
		if(getUriPath(url).length()> 0){
			url += "?" + WEB_PAR_WINDOW + windowNumber +"&floor=" + floor;
		}else{
			url += WEB_PAGE_WINDOW + windowNumber +"&floor=" + floor;
		}
		
	}
	
	private String getUriPath(String uriPath){
		try {
			URL urlMid = new URL(uriPath);
			uriPath = urlMid.getPath();
		} catch (Exception e) {
		}
		return uriPath;
	}

	private void initAll() {
		if (tableModel != null) {
			// A zero border or cellpadding from the layout falls back to 1.
			if (tableModel.getBorder() == 0) {
				border = BORDER;
			} else {
				border = tableModel.getBorder();
			}
			borderColor = tableModel.getBordercolor();
			if (TextUtils.isEmpty(borderColor)) {
				borderColor = BORDER_COLOR;
			}
			if (tableModel.getCellpadding() == 0) {
				cellpadding = CELLPADDING;
			} else {
				cellpadding = tableModel.getCellpadding();
			}
			bgColor = tableModel.getStyle().get("background-color");
			// borderColor is never empty at this point, so bgColor keeps the style value as read;
			// a null or unparsable value makes parseColor throw, and the catch paints both views
			// transparent.
			bgColor = TextUtils.isEmpty(borderColor) ? BACKGROUND_COLOR : bgColor;
			try {
				setBackgroundColor(Color.parseColor(bgColor));
				table.setBackgroundColor(Color.parseColor(bgColor));
			} catch (Exception e) {
				setBackgroundColor(Color.parseColor("#00FFFFFF"));
				table.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			}
			MeetingTableData.MeetingTbodyModel tbody = tableModel.getTbody();
			CompositeWaitTableRow t;
			List<String> fields = new ArrayList<>();
			CompositeWaitTableRow.Builder builder;
			// Only body rows go into tableRows, in order, so CHANGE fills them top to bottom and
			// the header row is never updated. All builders share the fields list, and it is
			// filled from the header cells before any build.
			for (int i = 0; i < tbody.getTr().size(); i++) {
				ArrayList<MeetingTableData.MeetingCellModel> tds = tbody.getTr().get(i).getTd();
				builder = new CompositeWaitTableRow.Builder(context, i, tds, 0,isHideHeader,isHideTableBorder).framSize(border)
						.frameColor(borderColor).cellPadding(cellpadding)
						.cellFields(fields);
				if (i == 0) {
					// The first row is the header and supplies the field names.
					createSplitLine();
					for (MeetingTableData.MeetingCellModel model : tds) {
						fields.add(model.getName());
					}
					t = builder.isField(true).build();
				} else {
					t = builder.build();
					tableRows.add(t);
				}
				// The first cell's height sets the row size: "25%" gives zero height with weight
				// 25, "40px" gives a fixed 40 pixels, and anything else gives weight 10.
				String height = tds.get(0).getStyle().get("height");
				if(height != null && height.contains("%")){
			        table.addView(t,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,Float.parseFloat(height.split("%")[0])));
				}else if(height != null && height.contains("px")){
			        table.addView(t,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Integer.parseInt(height.split("px")[0])));
				}else{
			        table.addView(t,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,10));
				}
				createSplitLine();
			}
			isInitOK = true;
		}
	}

	private void createSplitLine() {
		View SplitLine = new View(context);
		try {
			if(isHideTableBorder){
				SplitLine.setBackgroundColor(Color.TRANSPARENT);
			}else{
				SplitLine.setBackgroundColor(Color.parseColor(borderColor));
			}
		} catch (Exception e) {
			SplitLine.setBackgroundColor(Color.parseColor(BORDER_COLOR));
		}
		table.addView(SplitLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, border));
	}

	class RefreshRunnable implements Runnable {

		@Override
		public void run() {
			// The loop reposts itself every refreshInterval whatever the state, until stop removes
			// it or the thread quits.
			if(isInitOK){
				String data = MeetingUtil.getData(url);
				// Unchanged responses are skipped. While not playing, a changed response is
				// neither sent nor recorded, so the first fetch after resuming delivers it.
				if (!lastData.toString().equals(data)) {
					if (state == State.PLAYING) {
						changeHandler.obtainMessage(REFRESH,data).sendToTarget();
						lastData.delete(0, lastData.length());
						lastData.append(data);
					}
				} 
			}
			refreshHandler.postDelayed(runnable, refreshInterval);

		}
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		// From STOPED, polling restarts with lastData empty; from PAUSED, the rows repaint at once
		// from the current models; otherwise the view is only shown.
		if (state == State.STOPED) {
			state = State.PLAYING;
			refreshHandler.removeCallbacksAndMessages(null);
			refreshHandler.postDelayed(runnable, 1000);
		} else if (state == State.PAUSED) {
			changeHandler.sendEmptyMessage(CHANGE);
			state = State.PLAYING;
		}

	}

	@Override
	public void pause() {
		// Paging stops here but polling continues, and RefreshRunnable drops changed responses
		// while the state is PAUSED.
		changeHandler.removeCallbacksAndMessages(null);
		state = State.PAUSED;

	}

	@Override
	public void stop() {
		setVisibility(View.INVISIBLE);
		refreshHandler.removeCallbacksAndMessages(null);
		changeHandler.removeCallbacksAndMessages(null);
		lastData.delete(0, lastData.length());
		state = State.STOPED;
	}

	@Override
	public void release() {
		// Quitting the looper ends the poll loop, since refreshHandler can no longer run its
		// runnable.
		updataThread.quit();
		if(models != null){
			models.clear();
	        programPlayer.setNoticeOverSignQueue("");
		}
		if(tableRows != null){
			for(CompositeWaitTableRow i : tableRows){
				i.release();
			}
			tableRows.clear();
		}
		

	}

	@Override
	public boolean topMost() {
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case REFRESH:
				String data = (String) msg.obj;
				// A null or "error" response goes to CLEAN and blanks the rows.
				if(data != null && !data.equals("error")){
					
					// Spaces and CRLF pairs are stripped before parsing, including any spaces
					// inside string values.
					WindowWaitModel cb = GSONHelper.getInstance().fromJson(data.replace(" ", "").replace("\r\n", ""), WindowWaitModel.class);
					if (cb == null) {
						break;
					}
					if (models != null && models.size() != 0) {
						models.clear();
						models = null;
					}
					// The entries are taken only when isFirst is true; otherwise models becomes an
					// empty list, and CHANGE blanks every row.
					if (cb.isFirst()) {
						models = cb.getSecond();
					}
					if (models == null) {
						models = new ArrayList<>();
					}
					changeHandler.removeCallbacksAndMessages(null);
					// Resetting offset makes new data start paging from its first entry.
					offset = 0;
					changeHandler.sendEmptyMessage(CHANGE);
				}else{
					changeHandler.removeCallbacksAndMessages(null);
					changeHandler.sendEmptyMessage(CLEAN);
				}
				break;
			case CHANGE:
				// When every entry fits, each row gets its entry and surplus rows get null, with
				// no reschedule.
				if (models.size() <= tableRows.size()) {
					for (int i = 0; i < tableRows.size(); i++) {
						if (i >= models.size()) {
							tableRows.get(i).updata(null,0);
						} else {
							tableRows.get(i).updata(models.get(i),0);
						}
					}
				} else {
					// More entries than rows: page through them, wrapping around.
					for (int i = 0; i < tableRows.size(); i++) {
						// With 5 entries, 3 rows and offset 4, the rows show indices 4, 0 and 1;
						// offset then reaches 5 and resets to 0, so the window slides by one entry
						// every pageInterval.
						sun = offset + i;
						if (sun >= models.size()) {
							sun = sun - models.size();
						}
						tableRows.get(i).updata(models.get(sun),0);
					}
					if (++offset == models.size()) {
						offset = 0;
					}
					changeHandler.sendEmptyMessageDelayed(CHANGE, pageInterval);
				}
				break;
			case CLEAN:
				// CLEAN falls through into default, which only breaks.
				for(CompositeWaitTableRow i : tableRows){
					i.updata(null,0);
				}
			default:
				break;
			}
		} catch (Exception e) {
			PlayerLogWriter.getLogWriter().log(e);
		}
		// Returning false lets Handler also run its own handleMessage; refreshHandler only
		// receives posted runnables, which bypass this callback.
		return false;
	}
	
	@Override
	public void doDraw(Canvas canvas) {
		try {
			// The view's drawing cache is copied into the given canvas at the view's position in
			// the window, sized by its layout params, so those need explicit width and height.
			if (state == State.STOPED) {
				return;
			}
			ViewGroup.LayoutParams params = this.getLayoutParams();
			this.setDrawingCacheEnabled(true);
			Bitmap bmp = this.getDrawingCache();
			int[] location = new int[2];
			this.getLocationInWindow(location);
			Rect destRect = new Rect(location[0], location[1], location[0] + params.width, location[1] + params.height);
			Rect srcRect = new Rect(0, 0, params.width, params.height);
			canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
			bmp.recycle();
			this.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			this.setDrawingCacheEnabled(false);
			PlayerLogWriter.getLogWriter().log(e);
		}
	}

}
