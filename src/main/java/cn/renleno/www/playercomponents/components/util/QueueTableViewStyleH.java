/*
 * Shows waiting patients as a paged grid on a queue board, configured from element data.
 * setElement reads grid size, font size, colours, skin and title, and builds the polling url from
 * the configured url plus action, device id, dept and serviceType. initView then inflates the
 * layout and gives CustomGridView two callbacks. One supplies the url and page interval, parses
 * JSON and receives each parsed model in goToUpData. The other builds each patient cell and sizes
 * the grid once it has real dimensions. Fields filled in setElement are read later by these
 * callbacks, so setElement must run before the grid fetches or lays out.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.queuetable.styleh.Patient;
import cn.renleno.www.models.medical.queuetable.styleh.StyleHQueueTableModelA;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.AlwaysMarqueeTextView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renleno.shadowhelper.ShadowProperty;
import com.renleno.shadowhelper.ShadowViewHelper;

import java.util.List;

/**
 * 候诊看板 - 方案H
 */
public class QueueTableViewStyleH extends QueueTableView {
	private Context mContext;
	private TextView tv_title_waits;
	private ProgressBar mProgressbar;
	private TextView mTvNoData;
	private CustomGridView<Patient,StyleHQueueTableModelA> mCustomGridView;
	private String url;
	/**
	 * Set by play, stop and pause.
	 */
	State state = State.NONE;
	/**
	 * Milliseconds; the 10-second default is replaced by the "interval" setting times 1000 and
	 * handed to the grid as timeOfNextPage.
	 */
	private int timeout = 10 * 1000;
	
	private int dgvp_width = 0;  //最外层大小
	private int dgvp_height = 0;
	private int item_height = 20;
	
	/**
	 * These starting values stay when "cols" or "rows" is missing or not numeric; a parsed value
	 * of zero or less gets a separate fallback in setElement.
	 */
	private int dgvp_col_count = 3;
	private  int dgvp_row_count = 5;
	/**
	 * Overwritten from a dimension resource in onInitCustomGridViewParmas before it is used.
	 */
	private int dgvp_grip_gap = 4;

	private int item_width =  20;

	
	private int fontsize = 25;
	private String skinColor;
	/**
	 * Used only by the "custom" skin, as the shadowed cell background.
	 */
	private int cellBgColor =0;
	/**
	 * -1 is opaque white as an ARGB int; applied to cell text only under the "custom" skin.
	 */
	private int fontColor =  -1;
	/**
	 * Null leaves the layout's own title text, blank hides the title background, and anything else
	 * replaces the title text.
	 */
	private String title = "";

	public QueueTableViewStyleH(Context context, String style) {
		super(context, style);
		mContext = context;
		setOrientation(VERTICAL);
	}

	
	@Override
	public void setElement(Element element) {
		// Each inner try keeps a field's default on bad input, but an exception outside them skips
		// initView, so no view is built.
		try {
			super.setElement(element);
			ElementData elementData = element.getElementData();
			try {
				// parseInt throws on a null or non-numeric value, so a missing "rows" key is
				// logged and the default is kept.
				this.dgvp_row_count = Integer.parseInt(elementData.get("rows"));
				if (this.dgvp_row_count <= 0) {
					this.dgvp_row_count = 3;
				}
				
	        } catch (Exception e) {
	        	ComponentLogWriter.getLogWriter().log(e);
	        }
			
			try {
				this.dgvp_col_count = Integer.parseInt(elementData.get("cols"));
				if (this.dgvp_col_count <= 0) {
					this.dgvp_col_count = 5;
				}
	        } catch (Exception e) {
	        	ComponentLogWriter.getLogWriter().log(e);
	        }
			
			
			try {
				this.fontsize = Integer.parseInt(elementData.get("fontsize"));
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			
			try{
				this.fontColor = Color.parseColor(elementData.get("fontColor"));
			}catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}

			try{
				// Only the part before the first ';' is parsed, e.g. "#112233;#445566" gives
				// #112233.
				this.cellBgColor = Color.parseColor(elementData.get("cellBgColor").split(";")[0]);
			}catch (Exception e){
				ComponentLogWriter.getLogWriter().log(e);
			}
			//获取皮肤
			try {
				
				// Compared later against "pink", "blue" and "custom"; any other value gets the
				// green cell layout.
				skinColor = elementData.get("skincolor");
				
	        } catch (Exception e) {
	        	ComponentLogWriter.getLogWriter().log(e);
	        }
			String dept = elementData.get("dept");
			if (TextUtils.isEmpty(dept)){
				dept = null;
			}else{
				// Turns full-width commas into ASCII ones, e.g. "A，B" becomes "A,B".
				dept = dept.trim().replace("，",",");
			}
			String serviceType = elementData.get("serviceType");
			url = elementData.get("url");
			// The literal text "null" counts as unset, so getUrl then returns null.
			if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
				url = null;
			}else{
				// E.g. base "q?x=1" with dept "A,B" becomes
				// "q?x=1&action=<style>&DeviceId=<id>&dept=A,B"; serviceType is appended the same
				// way when present.
				url = url.trim()+"&action=" + mStyle +"&DeviceId=" + element.getDataProvider().getDeviceId();
				if (!TextUtils.isEmpty(dept)){
					url = url + "&dept=" + dept;
				}
				if (!TextUtils.isEmpty(serviceType)){
					url =  url + "&serviceType=" +serviceType;
				}
			}
			
			try {
				// "interval" is in seconds, e.g. "30" becomes 30000.
				timeout = Integer.parseInt(elementData.get("interval")) * 1000 ;
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			try {
				//设置右边列表标题
				if(elementData.get("title") == null){
					title = null;
				}else{
					if (!TextUtils.isEmpty(elementData.get("title"))) {
						title = elementData.get("title");
					}
				}
			} catch (Exception e) {
				ComponentLogWriter.getLogWriter().log(e);
			}
			
			initView(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}


	private void initView(Element element) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; its layout params are set just before addView at the end of
		// this method.
		View mView = mInflater.inflate(R.layout.queuetableview_style_h, null);

		tv_title_waits = (TextView) mView.findViewById(R.id.tv_title_waits);
		
		final View ll_bg = mView.findViewById(R.id.ll_bg);
		//左上角标题增加字体
				if(fontsize > 10){
					tv_title_waits.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize * 1.2F);
				}
				//设置右边列表标题
				if(title != null){
					if(title.trim().equalsIgnoreCase("")){	//隐藏题部图片背景
						if(ll_bg != null){
							ll_bg.setVisibility(View.GONE);
						}
				}else{
				
				tv_title_waits.setText(title);
				}
				}
				
		
		
		mProgressbar = (ProgressBar) mView
				.findViewById(R.id.pharmacyview_style_a_progressbar);
		mTvNoData = (TextView) mView.findViewById(R.id.tvNoData);
		mCustomGridView = (CustomGridView<Patient, StyleHQueueTableModelA>) mView.findViewById(R.id.cgv_patients);
		// The grid polls getUrl, parses the reply with fromJsonString and passes the model to
		// goToUpData.
		mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<StyleHQueueTableModelA>() {

					@Override
					public void showLastPageComplete() {
						CustomGridView.OnRefreshDataCallBack.super.showLastPageComplete();
					}

					@Override
					public void notifyDataSetChanged() {
						CustomGridView.OnRefreshDataCallBack.super.notifyDataSetChanged();
					}

					@Override
					public boolean goToUpData(StyleHQueueTableModelA model,boolean isSameData) {
						boolean flag = false;
						try {
							if (iDataProvider!=null) {
								iDataProvider.noticeOverNumObservers();
							}
							if (isSameData) {
								return flag;
							}
							// A model whose check code differs from Tag leaves the view untouched
							// and returns false.
							if (StyleHQueueTableModelA.Tag.equalsIgnoreCase(model
									.getCheckCode())) {

								List<Patient> docts = model.getWaitPatients();

								if (mProgressbar != null) {
									mProgressbar.setVisibility(android.view.View.GONE);
								}
								// A null or empty list shows the no-data label, yet the grid still
								// receives that list.
								if (docts != null && docts.size() > 0) {
									if (mTvNoData != null) {
										mTvNoData.setVisibility(android.view.View.GONE);
									}
								} else {
									if (mTvNoData != null) {
										mTvNoData.setVisibility(android.view.View.VISIBLE);
									}
								}
								if (mCustomGridView != null) {

									mCustomGridView.setData(docts);
									flag = true;
								}

							}
						} catch (Exception e) {
							flag = false;
							ComponentLogWriter.getLogWriter().log(e);
						}
						return flag;
					}

					@Override
					public void rowSpanCallback(int span) {
						CustomGridView.OnRefreshDataCallBack.super.rowSpanCallback(span);
					}

					@Override
					public void showPager(int totalPage, int currentPage,
							int pageSize, int totalCount, List list) {
					}

					// Returns null when setElement found no usable url.
					@Override
					public String getUrl() {
						return url;
					}

					@Override
					public boolean isUpdateByOutside() {
						return false;
					}

					@Override
					public boolean isCacheData() {
						return false;
					}

					@Override
					public long timeOfNextPage() {
						// The interval from setElement, in milliseconds.
						return timeout;
					}

					@Override
					public void noticeHeadquarterToUpdate() {
					}

					@Override
					public boolean beforeNextPage() {
						return false;
					}

					@Override
					public StyleHQueueTableModelA fromJsonString(Gson gson,
															  String response) {
						StyleHQueueTableModelA model = null;
						// A parse failure is swallowed and null is returned.
						try {
							model = gson.fromJson(
									response,
									new TypeToken<StyleHQueueTableModelA>() {
									}.getType());
						} catch (Exception e) {
						}
						return model;
					}

					@Override
					public long cacheDataExpiredTime(long l) {
						return 0;
					}

				});
					mCustomGridView.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

					// Skin is applied only when a cell is first inflated; recycled cells reuse the
					// ViewHolder stored as the view's tag.
					@Override
					public View onCreateBindViewHolder(CustomGridView mCustomGridView,
							int position, View convertView, ViewGroup parent, int realPosition) {
						ViewHolder mHolder;
						if (convertView == null) {
							mHolder = new ViewHolder();
							
							// Pink gets the pink layout and every other skin the green one; blue
							// then swaps the background, and custom clears it for a shadow drawn
							// over cellBgColor.
							if("pink".equalsIgnoreCase(skinColor)){
								convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.queuetableview_style_h_item_pink, null);
							}else{
								convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.queuetableview_style_h_item_green, null);
							}
							
							//设置蓝色皮肤
							if("blue".equalsIgnoreCase(skinColor)){
								convertView.setBackground(getResources().getDrawable(R.drawable.clinicroom_stylea_right_title_bg_blue));
							}
							mHolder.tv_patient = (AlwaysMarqueeTextView) convertView.findViewById(R.id.tv_patient);
							mHolder.tv_patient_order = (TextView) convertView.findViewById(R.id.tv_patient_order);

							if(isHideQueueNo()){
								mHolder.tv_patient_order.setVisibility(View.GONE);
							}
							//自定义皮肤背景颜色和字体颜色
							if("custom".equalsIgnoreCase(skinColor)){
								mHolder.tv_patient.setTextColor(fontColor);
								mHolder.tv_patient_order.setTextColor(fontColor);
								convertView.setBackground(null);
																ShadowViewHelper.bindShadowHelper(new ShadowProperty().
																		setShadowColor(0x87000000).
																		setShadowDy(1).
																		setShadowDx(1).setShadowRadius(1),
																		convertView,cellBgColor);

							}

							convertView.setTag(mHolder);
						} else {
							mHolder = (ViewHolder) convertView.getTag();
						}
						
						// An empty slot (null item) is made INVISIBLE rather than GONE, so it
						// keeps its space in the grid.
						Patient patient = (Patient) mCustomGridView.getAdapter()
								.getItem(position);
						if (patient != null) {

							String pati_name = patient.getPatiName() == null ? ""
									: patient.getPatiName().trim();

							pati_name = Utils.hidePartName(pati_name, 1,isHideNameDesc());

							String pati_remark = "";
							// A non-blank status is added in parentheses inside a font tag, yellow
							// on pink and red otherwise; a blank status adds nothing.
							if("pink".equalsIgnoreCase(skinColor)){
								// 粉色皮肤下状态为黄色
								pati_remark = patient.getStatus() == null || patient.getStatus().trim().equalsIgnoreCase("") ? ""
										: "<font color='#ffff00'>(" + patient.getStatus().trim() + ")</font>";

							}else{
								// 其他皮肤下状态为红色
								pati_remark = patient.getStatus() == null || patient.getStatus().trim().equalsIgnoreCase("") ? ""
										: "<font color='#F52A2F'>(" + patient.getStatus().trim() + ")</font>";
							}

							// A status shrinks the name to 80%, e.g. fontsize 25 gives 20sp; the
							// queue number is 80% either way.
							if(TextUtils.isEmpty(pati_remark)){
								mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
								mHolder.tv_patient_order.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize * 0.8f);
							}else {
								mHolder.tv_patient.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize * 0.8f);
								mHolder.tv_patient_order.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize * 0.8f);
							}
						
								// fromHtml renders the status colour tag; the name text is also
								// parsed as HTML.
								mHolder.tv_patient.setText(Html.fromHtml(pati_name+pati_remark));

							mHolder.tv_patient_order
									.setText(patient.getPatiQueueNo());
							
							convertView.setVisibility(View.VISIBLE);
							
						} else {
							convertView.setVisibility(View.INVISIBLE);
						}
						return convertView;
					}


					@Override
					public void onInitCustomGridViewParmas(CustomGridView view) {
						// Nothing is configured while the grid has zero width or height.
						dgvp_width = view.getWidth();
						dgvp_height = view.getHeight();
						if (dgvp_height > 0 && dgvp_width > 0 ) {
							dgvp_grip_gap = (int)getResources().getDimension(R.dimen.inpatientview_styple_a_item_gap);

							// Clamped to at least 1 so the grid always has one row and one column.
							if (dgvp_col_count < 1)
								dgvp_col_count = 1;
							if (dgvp_row_count < 1)
								dgvp_row_count = 1;
							if (dgvp_grip_gap < 1)
								dgvp_grip_gap = 1;
							
							view.setHorizontalSpacing(dgvp_grip_gap);
							view.setVerticalSpacing(dgvp_grip_gap);
							view.setNumColRow(dgvp_col_count, dgvp_row_count);
							view.setOnePageTime(15);
							view.setMutilPageTime(10);
						}
					}

				});
		// Full width, height wrapping its content.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(lparams);
		this.addView(mView);
	}


	@Override
	public void play() {
		state = State.PLAYING;
		// Fetches only while the progress bar is still visible, meaning no matching model has
		// arrived yet; the first request is delayed 1 second.
		if (mProgressbar != null
				&& mProgressbar.getVisibility() == android.view.View.VISIBLE) {
			if (mCustomGridView != null) {
				mCustomGridView.sendGetDataMsg(1 * 1000);
			}
		}

	}

	@Override
	public void stop() {
		state = State.STOPED;

	}

	@Override
	public void pause() {
		state = State.PAUSED;

	}

	@Override
	public void release() {

	}

	@Override
	public void doScreenPrt(Canvas tempC) {
		// Renders this view's current content into the given canvas.
		draw(tempC);
	}

	@Override
	public void cancelPageTimer() {
		// Stops the grid's page timer.
		if (mCustomGridView != null) {
			mCustomGridView.stopPaging();
		}
	}

	@Override
	public void sendGetDataMsg(long l) {
		if (mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(l);
		}
	}

	/**
	 * Caches one cell's two text views so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		AlwaysMarqueeTextView tv_patient;
		TextView tv_patient_order;

	}
}
