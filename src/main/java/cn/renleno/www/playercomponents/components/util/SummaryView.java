/*
 * Shows one summary card built from a real-data table: an image downloaded off the UI thread and
 * six text fields, the last one inside an auto-scrolling view. setElement inflates the layout and
 * styles the fields from element data, and it must run before addData, update, play, pause, stop
 * and release, which use the views it finds. addData stores the table and posts a message to the
 * handler created in the constructor, so update runs on the thread that built the view. play,
 * pause and stop toggle scrolling and record a State. release also drops the table and the
 * handler, so later addData calls post nothing.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.models.realdata.RealDataModel;
import cn.renleno.www.models.realdata.Table;
import cn.renleno.www.models.queuetable.TableTd;
import cn.renleno.www.models.realdata.TableTr;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.AutoScrollView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

public class SummaryView extends LinearLayout {
	/**
	 * Message code handled by the callback; addData sends the literal 1, which must stay equal to
	 * this value.
	 */
	private final int UPDATA = 1;// 更新
	private Context mContext;

	private Table tableData;

	private android.widget.TextView tv_one;
	private android.widget.TextView tv_two;
	private android.widget.TextView tv_three;
	private android.widget.TextView tv_four;
	private android.widget.TextView tv_five;
	private android.widget.TextView tv_six;

	public SummaryView(Context context) {
		super(context);
		mContext = context;

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATA:// 更新
					update();
					break;
				}

				return false;
			}
		});
	}
	/**
	 * Starts as NONE; play, pause and stop overwrite it.
	 */
	cn.renleno.www.playercomponents.components.util.State  state = cn.renleno.www.playercomponents.components.util.State.NONE;

	private LinearLayout ll;
	private android.widget.ImageView image;
	private AutoScrollView scrollView;
	private Element element;
	private int image_height;
	private int image_width = 300;

	public void setElement(Element element) {
		try {
			this.element = element;
			ElementData elementData = element.getElementData();
			String str_forecolor = elementData.get("forecolor");
			// Factor for the sixth field's text size, so a base size of 40 gives 35.2.
			String str_fontsize_six = "0.88";
			String str_fontsize = elementData.get("fontsize");
			String str_altrow = elementData.get("altrow");
			String str_altcolor = elementData.get("altcolor");
			int forecolor = 0xFF000000;
			try {
				// The stored colour is plain RGB, and subtracting 0x1000000 sets alpha to 0xFF:
				// 16777215 becomes -1, which is opaque white. On a parse failure the value stays
				// opaque black.
				forecolor = Integer.parseInt(str_forecolor) - 0x1000000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			// Used when fontsize is missing or not a number.
			float fontsize = 40;// 默认字体
			try {
				fontsize = Float.parseFloat(str_fontsize);
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			boolean altrow = false;
			try {
				// Boolean.parseBoolean gives false for null or any text other than "true", so this
				// catch is not reached.
				altrow = Boolean.parseBoolean(str_altrow);
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			int altcolor = 0xFF000000;
			try {
				altcolor = Integer.parseInt(str_altcolor) - 0x1000000;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View gridview = li.inflate(R.layout.summaryview, null);
			image = (android.widget.ImageView) gridview.findViewById(R.id.image);
			tv_one = (android.widget.TextView) gridview.findViewById(R.id.one);
			tv_one.setTextSize(fontsize);
			tv_one.setTextColor(forecolor);

			tv_two = (android.widget.TextView) gridview.findViewById(R.id.two);

			tv_two.setTextSize(fontsize);
			tv_two.setTextColor(forecolor);
			// When altrow is on, fields two and four get altcolor as an alternating row
			// background, and field six gets a faint tint below.
			if (altrow) {
				tv_two.setBackgroundColor(altcolor);
			}
			tv_three = (android.widget.TextView) gridview.findViewById(R.id.three);

			tv_three.setTextSize(fontsize);
			tv_three.setTextColor(forecolor);

			tv_four = (android.widget.TextView) gridview.findViewById(R.id.four);

			tv_four.setTextSize(fontsize);
			tv_four.setTextColor(forecolor);
			if (altrow) {
				tv_four.setBackgroundColor(altcolor);
			}
			tv_five = (android.widget.TextView) gridview.findViewById(R.id.five);

			tv_five.setTextSize(fontsize);
			tv_five.setTextColor(forecolor);
			tv_six = (android.widget.TextView) gridview.findViewById(R.id.six);

			tv_six.setTextSize(fontsize * Float.parseFloat(str_fontsize_six));
			tv_six.setTextColor(forecolor);
			scrollView = (AutoScrollView) gridview.findViewById(R.id.auto_scrollview);
			if (altrow) {
				int altcolor_1;
				try {
					// Adding 0x20000000 to the raw RGB gives alpha 0x20: 16777215 becomes
					// 0x20FFFFFF, white at about 12% opacity.
					altcolor_1 = Integer.parseInt(str_altcolor) + 0x20000000;
					tv_six.setBackgroundColor(altcolor_1);
				} catch (Exception e) {
					ComponentLogWriter.getLogWriter().log(e);
				}
			}
			ll = (LinearLayout) gridview.findViewById(R.id.linearlayout_left_top_headimage);
			try {
				// The image gets 48% of the element width, so 500 gives 240, and the height below
				// keeps a 3:4 ratio, giving 320. If this fails, the default width of 300 is kept.
				image_width = (int) (element.width * 0.48);
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			image_height = image_width * 4 / 3;
			LayoutParams linearparams = new LayoutParams(image_width, image_height);
			ll.setLayoutParams(linearparams);
			LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			gridview.setLayoutParams(lparams);
			addView(gridview);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	public void addData(RealDataModel shangTaiDataModel) {
		if (shangTaiDataModel != null) {
			try {
				this.tableData = shangTaiDataModel.getTable();
				if (handler != null) {
					// Sends UPDATA's value so update runs on the handler's thread. After release
					// the handler is null and nothing is sent.
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				try {
					ComponentLogWriter.getLogWriter().log(e);
				} catch (Exception e2) {
					ComponentLogWriter.getLogWriter().log(e2);
				}
			}
		}

	}

	 private Handler handler = null;
	 private String imagepath;
	/**
	 * Reads only row 0. Column 0 is an image path that starts a download, columns 1 to 6 fill the
	 * six fields, and any later columns are ignored. An exception is logged, and fields set before
	 * it keep their new text.
	 */
	private void update() {
		try {
			for (int m_row = 0; m_row < tableData.getRownum(); m_row++) {
				for (int m_col = 0; m_col < tableData.getColnum(); m_col++) {
					if (m_row == 0) {
							switch (m_col) {
							case 0:
								imagepath = tableData.getTabletrs().get(m_row).getTabletds().get(m_col).getText();
								if (!TextUtils.isEmpty(imagepath)) {
									new AsyncTaskGetImage().execute(imagepath);
								}
								break;
							case 1:
								tv_one.setText(tableData.getTabletrs().get(m_row).getTabletds().get(m_col).getText());
								break;
							case 2:
								tv_two.setText(tableData.getTabletrs().get(m_row).getTabletds().get(m_col).getText());
								break;
							case 3:
								tv_three.setText(tableData.getTabletrs().get(m_row).getTabletds().get(m_col).getText());
								break;
							case 4:
								tv_four.setText(tableData.getTabletrs().get(m_row).getTabletds().get(m_col).getText());
								break;
							case 5:
								tv_five.setText(tableData.getTabletrs().get(m_row).getTabletds().get(m_col).getText());
								break;
							case 6:
								tv_six.setText(tableData.getTabletrs().get(m_row).getTabletds().get(m_col).getText());
								// Restarts scrolling for the new sixth-field text.
								scrollView.reset();
								break;
							}
					}
				}
			}
		} catch (Exception e) {
			try {
				ComponentLogWriter.getLogWriter().log(e);
			} catch (Exception e2) {
				ComponentLogWriter.getLogWriter().log(e2);
			}
		}
	}

	/**
	 * 下载图片
	 */
		class AsyncTaskGetImage extends AsyncTask<String, Integer, Boolean> {
			private String url;
			Bitmap bitmap;
			@Override
			protected Boolean doInBackground(String... params) {
				if (null != params && 0 != params.length) {
					url = params[0];
				}
				// Up to two attempts; the loop ends early once a bitmap is returned.
				int trytimes = 2;
				Boolean b =false;
				if(!TextUtils.isEmpty(url)){
				while (null == bitmap &&trytimes > 0) {
					trytimes--;
					bitmap = element.getDataProvider().getUrlBitmap(url, image_width, image_height);
				}
					b = null==bitmap?false:true;	
				
				}
				// False when no URL was given or both attempts returned null.
				return b;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
				image.setImageBitmap(bitmap);
				}else {
					// Falls back to the bundled head image when the download failed.
					image.setImageDrawable(SummaryView.this.getResources().getDrawable(R.drawable.headimage));
				}
			}
		}
		
	public void play(){
		state = cn.renleno.www.playercomponents.components.util.State.PLAYING;
		// Starts scrolling only if it is not already running.
		if(!scrollView.isScrolled()){
			scrollView.setScrolled(true);
		}	
	}
	public void stop(){
		if(scrollView.isScrolled()){
			 scrollView.setScrolled(false);
		 }
		state = cn.renleno.www.playercomponents.components.util.State.STOPED;
	}
   public void pause(){
	   if(scrollView.isScrolled()){
			 scrollView.setScrolled(false);
		 }
	   state = cn.renleno.www.playercomponents.components.util.State.PAUSED;
   }
   public void release(){
	   if(scrollView.isScrolled()){
			 scrollView.setScrolled(false);
		 }
	   if(tableData!=null){
		   tableData = null;
	   }
	   // With the handler gone, addData posts nothing more, so update is no longer triggered.
	   handler = null;
   }

	public void doScreenPrt(Canvas tempC) {
		// Draws the whole view tree onto the given canvas, used for screenshots.
		this.draw(tempC);
	}
}
