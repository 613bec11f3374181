/*
 * Shows a rolling list of call texts in a single-column grid of `rows` text rows, and blinks the
 * newest or updated entry. setElement must run first: it reads the display settings and only then
 * inflates the grid, whose bind callback builds each row's TextView from those settings. onBefore
 * posts each incoming DataModel to the main thread. There it updates the shared datas list by key
 * and pushes the whole list back into the grid. Binding writes the text with the patient name
 * masked and starts an alpha blink that counts down the model's own blinkCount.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.base.call.CallContent;
import cn.renleno.www.models.queuedata.QueueDataModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.view.GridViewEx;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ComprehensiveScreenView extends LinearLayout {

	private GridViewEx<DataModel> mGridViewEx;
	private Context mContext;
	/**
	 * Ordered entries backing the grid; only touched from runnables posted to the main looper, and
	 * capped at rows entries by onBefore.
	 */
	private List<DataModel> datas = new ArrayList<DataModel>();
	/**
	 * True puts new entries at index 0 and drops from the end when full; false appends and drops
	 * from the front.
	 */
	private boolean insertStart = true;
	private int blinkColor = Color.RED;
	private int fontColor = Color.BLACK;
	/**
	 * Passed to TextView.setTextSize, so read as scaled pixels.
	 */
	private int fontSize = 50;
	/**
	 * Duration in milliseconds of one fade pass of the blink animation.
	 */
	private int blinkInterval = 1500;
	/**
	 * Configured blink setting; in onBefore a value above zero makes an updated entry flag its
	 * animation.
	 */
	private int blinkCount = 3;
	private String align = "left";
	private String isHideNameDesc;
	private int rows = 5;
	/**
	 * Main-looper handler; release sets it to null, after which onBefore ignores calls.
	 */
	private Handler handler;

	/**
	 * One displayed entry whose identity is its key, so two models with the same key and different
	 * content count as equal.
	 */
	public static class DataModel {
		private int blinkCount;
		private String content;
		private String key;
		private boolean isShowAnima;
		private boolean notShow;
		private int hideName;
		private String patiName;
		
		public int getBlinkCount() {
			return blinkCount;
		}
		public String getContent() {
			return content;
		}
		public String getKey() {
			return key;
		}
		public void setBlinkCount(int blinkCount) {
			this.blinkCount = blinkCount;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public boolean isShowAnima() {
			return isShowAnima;
		}
		public boolean isNotShow() {
			return notShow;
		}
		public void setNotShow(boolean notShow) {
			this.notShow = notShow;
		}
		public void setShowAnima(boolean isShowAnima) {
			this.isShowAnima = isShowAnima;
		}
		
		public int getHideName() {
			return hideName;
		}
		public String getPatiName() {
			return patiName;
		}
		public void setHideName(int hideName) {
			this.hideName = hideName;
		}
		public void setPatiName(String patiName) {
			this.patiName = patiName;
		}
		/**
		 * Compares keys only; a null key never equals anything, not even another null key.
		 */
		@Override
		public boolean equals(Object o) {
			boolean result = false;
			if (o != null) {
				DataModel model = (DataModel) o;
				if (key != null && key.equals(model.getKey())) {
					result = true;
				}
			}
			return result;
		}
	}

	public ComprehensiveScreenView(Context context) {
		super(context);
		this.mContext = context;
		this.setOrientation(VERTICAL);
		handler = new Handler(Looper.getMainLooper());
	}

	public ComprehensiveScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setOrientation(VERTICAL);
		handler = new Handler(Looper.getMainLooper());
	}

	public ComprehensiveScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		this.setOrientation(VERTICAL);
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Inflates the grid layout and appends it as a child; each call adds a further copy, so it
	 * runs from setElement after the settings are read.
	 */
	private void initView() {
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View comprehensivescreenview = li.inflate(R.layout.comprehensivescreenview, null);
		mGridViewEx = comprehensivescreenview.findViewById(R.id.gvex_calls);
		mGridViewEx.setOnGridViewExCallBack(new GridViewEx.OnGridViewExCallBack() {
            @Override
            public void onInitGridViewExParmas(GridViewEx view) {
                int dgvp_grip_gap = (int) getResources().getDimension(R.dimen.queuetableview_styple_b_item_gap);
                view.setVerticalSpacing(dgvp_grip_gap);
                // One column and rows rows, so the grid shows at most rows entries at once.
                view.setNumColRow(1, rows);
            }
            @SuppressWarnings("unchecked")
            @Override
            public View onCreateBindViewHolder(GridViewEx mGridViewEx, int position, View convertView, ViewGroup parent, int realPosition) {
                // Recycled rows keep the gravity, size and color they were built with; changed
                // settings only reach newly created rows.
                if(convertView == null) {
                    convertView = getItemLayout();
                }
                DataModel dataModel = (DataModel)mGridViewEx.getAdapter().getItem(position);
                if(dataModel !=null){
                    if (convertView instanceof TextView) {
                        TextView tv = (TextView) convertView;
                        setTextView(tv, dataModel);
                    }
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }
        });
		LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		comprehensivescreenview.setLayoutParams(lparams);
		addView(comprehensivescreenview);
	}

    /**
     * Text is set before the animation, so the row shows the masked content even when no blink
     * starts.
     */
    private void setTextView(final TextView queueText, final DataModel queueModel) {
        if (null == queueModel) {
            queueText.setText("");
        } else {
            Utils.setText(queueText, dealHideName(queueModel));
            AlphaAnimation anima = setItemAnimation(queueText, queueModel, queueModel.blinkCount);
            if (null != anima) {
                queueText.startAnimation(anima);
            }
        }
    }

	/**
	 * Reads each setting in its own try block, so a missing or unparsable value is logged and
	 * keeps its previous value without stopping the others. A null element does nothing, not even
	 * build the view.
	 */
	public void setElement(Element element) {
		if (null != element) {
			try {
				rows= Integer.parseInt(element.getElementData().get("rows"));
			} catch (Exception err) {
				ComponentLogWriter.getLogWriter().log(err);
			}
			try {
				fontSize = Integer.parseInt(element.getElementData().get("fontsize"));
			} catch (Exception err) {
				ComponentLogWriter.getLogWriter().log(err);
			}
			try {
				fontColor = Color.parseColor(element.getElementData().get("fontColor"));
			} catch (Exception err) {
				ComponentLogWriter.getLogWriter().log(err);
			}
			try {
				blinkColor = Color.parseColor(element.getElementData().get("blinkColor"));
			} catch (Exception err) {
				ComponentLogWriter.getLogWriter().log(err);
			}
			try {
				blinkCount = Integer.parseInt(element.getElementData().get("blinkCount"));
			} catch (Exception err) {
				ComponentLogWriter.getLogWriter().log(err);
			}
			try {
				// A missing key leaves align null, so getItemLayout matches none of its gravity
				// branches.
				align = element.getElementData().get("align");
			} catch (Exception err) {
				ComponentLogWriter.getLogWriter().log(err);
			}
			try {
				// Only "uptodown", in any case, selects insert-at-start; any other value or a
				// missing key appends at the end.
				insertStart = "uptodown".equalsIgnoreCase(element.getElementData().get("insertStart"));
			} catch (Exception err) {
				ComponentLogWriter.getLogWriter().log(err);
			}
            try {
                this.isHideNameDesc = element.getElementData().get("isHideNameDesc");
                if(TextUtils.isEmpty(this.isHideNameDesc)){
                    isHideNameDesc = "false";
                }
            } catch (Exception err) {
                ComponentLogWriter.getLogWriter().log(err);
            }
			// The grid is built after parsing, so its row count and item layout use the values
			// just read.
			initView();
		}
	}

    /**
     * Values other than center, left and right keep the TextView's default gravity.
     */
    private View getItemLayout(){
        TextView textView =new TextView(mContext);
        if("center".equals(align)) {
            textView.setGravity(Gravity.CENTER);
        }
        if("left".equals(align)){
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        if("right".equals(align)) {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        textView.setTextSize(fontSize);
        textView.setTextColor(fontColor);
        return textView;
    }

	public synchronized void addData(QueueDataModel queuemodel) {
	}

	public void play() {
	}
	public void stop() {
	}
	public void pause() {
	}
	public void doScreenPrt(Canvas canvas) {
		this.draw(canvas);
	}
	/**
	 * Removing all pending callbacks drops any onBefore update not yet run; the nulled handler
	 * makes later onBefore calls no-ops.
	 */
	public void release() {
		if (datas != null) {
			datas.clear();
			datas = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * A blinkCount of zero or less returns null and clears the flag. Otherwise the text fades from
	 * full to 10% opacity on each pass and runs blinkCount+1 passes: with 3 and 1500 ms, four
	 * passes last 6000 ms. Each repeat lowers the model's blinkCount, so a row rebound mid-blink
	 * resumes with only the remaining passes. At the end the text is rewritten and the normal font
	 * color restored.
	 */
	private AlphaAnimation setItemAnimation(final TextView queueText, final DataModel queueModel, int blinkCount) {
		AlphaAnimation anima = null;
		if (blinkCount <= 0) {
			Utils.setText(queueText, dealHideName(queueModel));
			queueModel.setShowAnima(false);
		} else {
			anima = new AlphaAnimation(1, 0.1f);
			anima.setDuration(this.blinkInterval);
			anima.setRepeatMode(Animation.RESTART);
			anima.setRepeatCount(blinkCount);
			anima.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The blink color lasts only for the animation's span; onAnimationEnd switches
					// back to fontColor.
					queueText.setTextColor(blinkColor);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					int count = queueModel.getBlinkCount();
					queueModel.setBlinkCount(--count);

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					queueModel.setShowAnima(false);
					Utils.setText(queueText, dealHideName(queueModel));
					queueText.setTextColor(fontColor);
				}

			});
		}
		return anima;

	}

	/**
	 * With no patient name or no content, only HTML handling is applied. Otherwise every
	 * occurrence of the name in the content is replaced by Utils.hidePartName's masked form, using
	 * the entry's hideName and the isHideNameDesc setting.
	 */
	private String dealHideName(DataModel queueModel){
		String replace = "";
		if(TextUtils.isEmpty(queueModel.getPatiName()) || queueModel.getContent() == null){
			replace =Utils.dealHtmlString(queueModel.getContent());
		}else{
			 replace = Utils.dealHtmlString(queueModel.getContent().replace(queueModel.getPatiName(), Utils.hidePartName(queueModel.getPatiName(), queueModel.hideName,isHideNameDesc)));
		}
		return replace;
	}

	public void onBefore(final CallContent<DataModel> obj, boolean isCall) {
		if (null != handler) {
			// Posting to the main looper keeps the list changes and grid refresh on the UI thread,
			// whatever thread calls this.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if(obj!=null && obj.getObj()!=null ){
						// Entries flagged notShow leave the list and grid untouched.
						if (obj.getObj().isNotShow()) {

						} else {
							// Resetting every entry to -1 means only the incoming entry can blink
							// when the grid rebinds.
							for (DataModel model : datas) {
								model.blinkCount = -1;
								model.setShowAnima(false);
							}
							// indexOf goes through equals, so i is the position of the entry with
							// the same key.
							int i = datas.indexOf(obj.getObj());
							// With the same key and the same content, the entry stays where it is
							// and only takes the incoming blink count.
							if (i >= 0 && datas.get(i).getContent() != null && datas.get(i).getContent().equals(obj.getObj().getContent())) {
								DataModel model = datas.get(i);
								if (model.getBlinkCount() <= 0) {
									// The animation flag follows the view's configured blinkCount,
									// not the incoming one.
									model.setShowAnima(blinkCount > 0);
								}
								model.setBlinkCount(obj.getObj().getBlinkCount());
							} else {
								// Empty content removes the entry with the same key, if there is one.
								if (TextUtils.isEmpty(obj.getObj().getContent())) {
									if (i >= 0) {
										datas.remove(datas.get(i));
									}
								} else {
									// With the same key and new content, every entry with that key
									// is dropped first so the new one appears once.
									List<DataModel> removedDataModel = new ArrayList<DataModel>();
									for (DataModel model : datas) {
										if (model.equals(obj.getObj())) {
											removedDataModel.add(model);
										}
									}
									for (DataModel model : removedDataModel) {
										datas.remove(model);
									}
									// A full list drops one entry from the side opposite the
									// insert: with rows 5, insertStart true and five entries, the
									// last goes and the new one lands at index 0, keeping five.
									if (datas.size() >= rows) {
                                        if(insertStart) {
                                            datas.remove(datas.size()-1);
                                        }else {
                                            datas.remove(0);
                                        }
									}
									if (insertStart) {
										datas.add(0, obj.getObj());
									} else {
										datas.add(obj.getObj());
									}
								}
							}
							// The whole list is pushed on every accepted update, so every visible
							// row is rebound.
							mGridViewEx.setData(datas,true);
						}
					}
				}
			});
		}
	}

	public int getBlinkCount() {
		return blinkCount;
	}
}
