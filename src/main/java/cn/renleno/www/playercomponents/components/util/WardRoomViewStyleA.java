/*
 * Shows the beds of a ward in a grid of numCol by numRow cells, with a header text listing the bed
 * names. setElement reads the grid size, data url, paging interval and refresh value from the
 * element data, then initView inflates the layout and registers two callbacks on a CustomGridView.
 * The data callback supplies the url, parses the response into a Ward and pushes its occupied beds
 * to the grid. The view callback first sizes the images and text from the grid's measured size,
 * then binds each Bed to a recycled cell. setElement must run before play, because play and
 * sendGetDataMsg reach the grid created in initView.
 */
package cn.renleno.www.playercomponents.components.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.renleno.www.models.medical.ward.Bed;
import cn.renleno.www.models.medical.ward.Ward;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

/**
 * 用于显示病房的View,
 * 包括床号、病人姓名以及主管医生和护士的姓名与头像。
 */

public class WardRoomViewStyleA extends WardRoomView {

	private static final String COMMENTS = "本病房床号：";
	private ProgressBar mProgressbar;
	private TextView mTvNoData;
	private TextView mBedsComment;
	private CustomGridView<Bed, Ward> mCustomGridView;

	/**
	 * Written by play, stop and pause; none of the shown callbacks read it.
	 */
	State state = State.NONE;

	private String url;

	/**
	 * Milliseconds returned by timeOfNextPage; the configured "interval" is given in seconds.
	 */
	private int timeout = 10000;

	/**
	 * Compared against 30 and 60 in cacheDataExpiredTime to pick the expiry range.
	 */
	private int refresh = 60;// 默认60

	private Context mContext;

	/**
	 * Image sizes and textSize below are recomputed in onInitCustomGridViewParmas and then read
	 * when cells are inflated and bound.
	 */
	private int img_width = 10;
	private int img_height = 10;

	private int dgvp_grip_gap = 12;

	/**
	 * Rebuilt on every new ward; it stays null when the bed list is empty, so the header stays
	 * blank.
	 */
	private StringBuffer buffer;

	/**
	 * Used only as a measuring view for Utils.autoSetTextSize.
	 */
	private TextView mTest;

	float textSize = 20;// 字体大小

	public WardRoomViewStyleA(Context context,String model) {
		super(context,model);

		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setElement(Element element) {

		// Runs the base setElement first so mElement and the device id are set; any failure here
		// skips initView, so no grid is built.
		try {

			super.setElement(element);
			ElementData elementData = element.getElementData();//数据源


			// Each key is parsed in its own try, so a missing or non-numeric value keeps the field
			// default and the others still load.
			try {
				this.numRow = Integer.parseInt(elementData
						.get("rows"));

				// Zero or negative counts are reset, which keeps the divisions in
				// onInitCustomGridViewParmas from dividing by zero.
				if (this.numRow <= 0) {
					this.numRow = 1;
				}

			} catch (Exception e) {

				ComponentLogWriter.getLogWriter().log(e);
			}

			try {
				this.numCol = Integer.parseInt(elementData
						.get("cols"));
				if (this.numCol <= 0) {
					this.numCol = 3;
				}

			} catch (Exception e) {

				ComponentLogWriter.getLogWriter().log(e);
			}

			url = elementData.get("url");

			// An empty url or the literal text "null" leaves url null; otherwise the action and
			// device id are appended to the trimmed value.
			if (!TextUtils.isEmpty(url)&&!url.equalsIgnoreCase("null")) {

				url = url.trim() + "&action=Ward"
						+ "&DeviceId="
						+ element.getDataProvider().getDeviceId();

			} else {

				url = null;
			}
			try {

				// Example: interval "15" gives timeout 15000.
				this.timeout = Integer.parseInt(elementData.get("interval")) * 1000;

			} catch (Exception e) {

				ComponentLogWriter.getLogWriter().log(e);
			}

			try {
				this.refresh = Integer.parseInt(elementData.get("refresh"));//最小刷新时间

			} catch (Exception e) {

				ComponentLogWriter.getLogWriter().log(e);
			}

			initView(element);
		} catch (Exception e) {

			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Inflates the layout, keeps its child views and wires the grid callbacks; the inflated view
	 * is added last with full width and wrapped height.
	 */
	private void initView(final Element element) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView;

		mView = mInflater.inflate(R.layout.wardroomview_style_a, null);

		mProgressbar = (ProgressBar) mView.findViewById(R.id.wardroom_style_d_progressbar);
		mTvNoData = (TextView) mView.findViewById(R.id.wardroom_style_d_tvNoData);
		mBedsComment = (TextView) mView.findViewById(R.id.tv_beds_comment);

		mTest =((TextView) mView.findViewById(R.id.tv_test));

		mCustomGridView = (CustomGridView) mView.findViewById(R.id.cgv_docts);
		mCustomGridView.setOnRefreshDataCallBack(new CustomGridView.OnRefreshDataCallBack<Ward>() {//列表内容


			@Override
			public boolean goToUpData(Ward ward, boolean isTheSameData) {
				boolean netError = false;
				try {

					List<Bed> beds = ward.getBedList();
					if (beds != null) {

						// Unchanged data leaves the current display as it is.
						if (isTheSameData) {
							return netError;
						}


						if (mProgressbar != null)
							mProgressbar.setVisibility(View.GONE);

						if ((beds.size() <= 0) && (mTvNoData != null))
							mTvNoData.setVisibility(View.VISIBLE);
						else
							mTvNoData.setVisibility(View.GONE);

						//显示床号信息
						mBedsComment.setText("");
						buffer = null;
						if (beds != null && !beds.isEmpty()) {
							// Every non-null bed adds its name to the header, but beds with an
							// empty patient name are then removed from the ward's own list, so the
							// grid shows only occupied beds. Example: beds 1 (occupied) and 2
							// (empty) give the header "本病房床号：1  2  " and a grid with bed 1 only.
							Iterator<Bed> iterator = beds.iterator();
							buffer = new StringBuffer(COMMENTS);
							Bed bed;
							String bedName;
							while (iterator.hasNext()) {
								bed = iterator.next();
								if(bed!=null){
									bedName = bed.getBedName();
									buffer.append(bedName == null ? "" : (bedName + "  "));
									if (TextUtils.isEmpty(bed.getPatiName())) {
										iterator.remove();
									}
								}
							}

						}
						if (buffer != null) {
							mBedsComment.setText(buffer.toString());
						}


						if(mCustomGridView!=null){
							mCustomGridView.setData(beds);
						}

						netError = true;
					}
				} catch (Exception e) {
					netError = false;
					ComponentLogWriter.getLogWriter().log(e);
				}
				return netError;
			}

			@Override
			public String getUrl() {

				return url;
			}

			@Override
			public Ward fromJsonString(Gson gson, String response) {
				// A parse failure is swallowed and yields null, which goToUpData then turns into
				// false.
				Ward ward = null;

				try {
					ward = gson.fromJson(response,
							new TypeToken<Ward>() {
							}.getType());
				} catch (Exception e) {

				}

				return ward;
			}

			@Override
			public boolean isCacheData() {

				return true;
			}

			@Override
			public long cacheDataExpiredTime(long elapsedRealtime) {
				long expiredTime = 1000 * 60;// 毫秒，
				if (refresh <= 30) {
					expiredTime = Utils.getRandomMs(1500, 600);
				} else if (refresh <= 60) {

					expiredTime = Utils.getRandomMs(
							(refresh - 10) * 60, 15 * 60);

				}else {

					expiredTime = Utils.getRandomMs(
							(refresh - 20) * 60, 30 * 60);

				}

				return expiredTime;
			}

			@Override
			public void noticeHeadquarterToUpdate() {
			}

			@Override
			public boolean isUpdateByOutside() {
				return false;
			}


			@Override
			public void showPager(int pageCount, int pageIndex, int pageSize, int itemCount, List dataList) {
			}

			@Override
			public long timeOfNextPage() {
				return timeout;
			}

			@Override
			public boolean beforeNextPage() {

				return false;
			}


		});

		mCustomGridView

				.setOnCustomGridViewCallBack(new CustomGridView.OnCustomGridViewCallBack() {

					@Override
					public View onCreateBindViewHolder(CustomGridView dgvp,
													   int position, View itemView, ViewGroup parent, int realPosition) {

						// 自定义GridView（包括CustomGridView）,
						// 为了提高性能，避免重复加载View，可以使用ViewHolder.

						final ViewHolder mHolder;
						// A null itemView means a fresh cell, so views are looked up once and kept
						// in a ViewHolder tag. Text and image sizes are applied only here, so
						// reused cells keep the sizes they were created with.
						if (itemView == null) {
							mHolder = new ViewHolder();
							itemView = LayoutInflater.from(parent.getContext())
									.inflate(
											R.layout.wardroomview_style_a_item_green,
											null);
							mHolder.tv_pati_name = ((TextView) itemView
									.findViewById(R.id.tv_pati_name));
							mHolder.tv_doctor_name = ((TextView) itemView
									.findViewById(R.id.tv_doctor_name));

							mHolder.tv_nurse_name = ((TextView) itemView
									.findViewById(R.id.tv_nurse_name));

							mHolder.tv_doctor_label = ((TextView) itemView
									.findViewById(R.id.tv_doctor_label));

							mHolder.tv_nurse_label = ((TextView) itemView
									.findViewById(R.id.tv_nurse_label));


							mHolder.iv_doctorimage = ((ImageView) itemView
									.findViewById(R.id.iv_doctorimage));
							mHolder.iv_nurseimage = ((ImageView) itemView
									.findViewById(R.id.iv_nurseimage));

							mHolder.tv_bed_name = ((TextView) itemView
									.findViewById(R.id.tv_bed));
							//设置字体属性
							mHolder.tv_doctor_name.setTextSize(textSize);
							mHolder.tv_nurse_name.setTextSize(textSize);
							mHolder.tv_nurse_label.setTextSize(textSize);
							mHolder.tv_doctor_label.setTextSize(textSize);
							// Bed number and patient name are drawn at 1.5 times the base text
							// size.
							mHolder.tv_bed_name.setTextSize(textSize * 1.5f);
							mHolder.tv_pati_name.setTextSize(textSize * 1.5f);//病人姓名大些

							LinearLayout.LayoutParams dlp = (LinearLayout.LayoutParams) mHolder.iv_doctorimage
									.getLayoutParams();
							dlp.width = img_width;
							dlp.height = img_height;

							LinearLayout.LayoutParams nlp = (LinearLayout.LayoutParams) mHolder.iv_nurseimage
									.getLayoutParams();
							nlp.width = img_width;
							nlp.height = img_height;

							itemView.setTag(mHolder);
						} else {
							mHolder = (ViewHolder) itemView.getTag();
						}
						// A null item hides the cell with INVISIBLE, so it still keeps its grid
						// slot.
						final Bed doct = (Bed) dgvp.getAdapter()
								.getItem(position);
						if (doct != null) {
							mHolder.tv_pati_name.setText(doct
									.getPatiName());

							mHolder.tv_doctor_name
									.setText(doct.getChargeDocName());

							mHolder.tv_nurse_name
									.setText(doct.getChargeNrsName());


							mHolder.tv_bed_name
									.setText(doct.getBedName());

							String img_url = doct.getChargeDocImgUrl();

							// Remote photos are drawn at 90 percent of the image box with the
							// default head image as placeholder and error image; without a url the
							// default image fills the whole box.
							if (!TextUtils.isEmpty(img_url)) {
								Picasso.get().load(img_url)
										.placeholder(R.drawable.headimage)
										.error(R.drawable.headimage)
										.resize(img_width * 9 / 10,img_height * 9 / 10)
										.into(mHolder.iv_doctorimage);
							} else {
								Picasso.get()
										.load(R.drawable.headimage)
										.resize(img_width,img_height)
										.into(mHolder.iv_doctorimage);
							}

							img_url = doct.getChargeNrsImgUrl();

							if (!TextUtils.isEmpty(img_url)) {
								Picasso.get().load(img_url)
										.placeholder(R.drawable.headimage)
										.error(R.drawable.headimage)
										.resize(img_width * 9 / 10, img_height * 9 / 10)
										.into(mHolder.iv_nurseimage);
							} else {
								Picasso.get()
										.load(R.drawable.headimage)
										.resize(img_width,img_height)
										.into(mHolder.iv_nurseimage);
							}
							itemView.setVisibility(View.VISIBLE);
						}else{
							itemView.setVisibility(View.INVISIBLE);
						}
						return itemView;
					}

					@Override
					public void onInitCustomGridViewParmas(
							CustomGridView dgvp) {
						// 确定每个view的大小，再定义image view的大小

						dgvp.setHorizontalSpacing(dgvp_grip_gap);
						dgvp.setVerticalSpacing(dgvp_grip_gap);

						int itemSizeW = (dgvp.getWidth() - numCol * dgvp_grip_gap) / numCol;
						int itemSizeH = (dgvp.getHeight() - numRow * dgvp_grip_gap) / numRow;

						// 图片宽高比为5:6，且不超过格子宽高的一半
						if (itemSizeW >= itemSizeH) {
							img_height = itemSizeH / 2;

							//前面定满图片的高度，图片宽度可能比较宽
							img_width = Math.min((img_height * 5) / 6, itemSizeW / 2);//5:6
							img_height = (img_width * 6) / 5;
						} else {
							img_width = itemSizeW / 2;
							img_height = (img_width * 6) / 5;

							//前面定满图片的宽度，图片高度可能比较高。
							img_height = Math.min((img_width * 6) / 5, itemSizeH / 2);//5:6
							img_width = (img_height * 5) / 6;
						}

						//根据剩余高度计算文字高度；
						int lines = 5;//包含空白；
						int height = Math.min(itemSizeH - img_height, img_height);

						int textHeightNoGap = (height / lines);
						textSize = Utils.autoSetTextSize(mTest, textHeightNoGap);

						dgvp.setNumColRow(numCol, numRow);
					}

				});
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mView.setLayoutParams(lparams);

		addView(mView);
	}



	@Override
	public void play() {
		// The first fetch is asked for with a 1000 delay; stop and pause only change state.
		this.state = State.PLAYING;

		sendGetDataMsg(1000);

	}

	@Override
	public void stop() {

		this.state = State.STOPED;

	}

	@Override
	public void pause() {

		this.state = State.PAUSED;

	}

	@Override
	public void release() {
		super.release();

	}

	@Override
	public void doScreenPrt(Canvas tempC) {

		// Draws this whole view, including the grid, onto the given canvas.
		this.draw(tempC);

	}
	@Override
	public void sendGetDataMsg(long delayTime) {
		// The grid exists only after a successful setElement, so calls made earlier do nothing.
		if (mCustomGridView != null) {
			mCustomGridView.sendGetDataMsg(delayTime);
		}
	}

	private class ViewHolder{
		TextView tv_bed_name, tv_pati_name,
				tv_doctor_name,tv_doctor_label,
				tv_nurse_name, tv_nurse_label;
		ImageView iv_doctorimage, iv_nurseimage;
	}
}
