/*
 * Hosts a table body inside a parent table container: a full-size background ImageView with a
 * TableContainerTableView above it. setElement builds both views, applies the element's background
 * colour and image, and hands the element to the table view. play then registers this object with
 * the parent element's TableContainer view and starts the table. Most update, query and clear
 * methods forward to the table view, and doDraw renders the whole view into a temporary bitmap and
 * copies it onto an outside canvas at its window position.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.hwg.CallWinModel;
import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.hwg.Patient;
import cn.renleno.www.models.hwg.RoomCallModel;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.playercomponents.components.util.TableContainerTableView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class TableBodyContainer extends BaseElementView {
	private ImageView imageView;
	private State state = State.NONE;
	private Context context;
	/**
	 * Null until setElement runs; only getCustomGridView, updatePlayerInfo and
	 * updateDoctorSchedule check for that, so the other forwarding methods need setElement called
	 * first.
	 */
	TableContainerTableView tableContainerView;

	public TableBodyContainer(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// Children are added in draw order, background first, so the table paints over the
		// background colour or image; imageView must exist before setTellerBackground runs.
		imageView = new ImageView(context);
		FrameLayout.LayoutParams imagelparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundColor(Color.TRANSPARENT);

		tableContainerView = new TableContainerTableView(context);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lparams.setMargins(0, 0, 0, 0);
		tableContainerView.setLayoutParams(lparams);

		// 设置容器背景图和背景色
		this.addView(imageView, imagelparams);

		this.addView(tableContainerView);
		setTellerBackground();

		tableContainerView.setElement(element);
	}

	@Override
	public void play() {
		// Registration happens on every play, so the parent TableContainer is handed this body
		// each time it starts playing.
		setToFatherTableContainer(this.element);
		state = State.PLAYING;

		tableContainerView.play();
		tableContainerView.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * 将自身注册到父元素的 TableContainer
	 */
	private void setToFatherTableContainer(Element element){
		if(element!=null){
			Element pelement = element.getParent();
			View pview = pelement.getView();
			// Only a parent whose view is a TableContainer receives the reference; other parent
			// views are left alone.
			if((pview!=null)&&(pview instanceof TableContainer)){
				TableContainer tableContainer = (TableContainer) pview;
				tableContainer.setTableBodyContainer(this);
			}
		}
	}

	public CustomGridView getCustomGridView() {
		return (tableContainerView != null) ? tableContainerView
				.getCustomGridView() : null;
	}

	public TableContainerTableView getTableContainerView() {
		return tableContainerView;
	}

	private void setTellerBackground() {
		String src = element.getElementData().get("background");
		try {
			int backgroundColor = Color.parseColor(element.getElementData()
					.get("backgroundColor"));
			imageView.setBackgroundColor(backgroundColor);
		} catch (Exception e) {

		}

		// The image is loaded only when the file at the data provider's prefix plus background
		// exists, resized to the element's width and height; otherwise only the colour shows, if
		// it parsed.
		if (!TextUtils.isEmpty(src)) {
			String url = element.getDataProvider().getFilePrefix() + src;
			File file = new File(url);
			if (file.exists()) {
				Picasso.get().load(file).resize(element.width, element.height).into(imageView);
			}
		}

	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		state = State.STOPED;
		// INVISIBLE keeps the layout space, unlike the GONE used when TableAttrItem stops; doDraw
		// stops copying once the state is STOPED.
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public void release() {
		removeAllViews();
	}

	@Override
	public boolean topMost() {
		return true;
	}

	@Override
	public void doDraw(Canvas canvas) {
		// super.doDraw runs first. A fresh ARGB_8888 bitmap of the layout width and height is then
		// drawn into, copied to the canvas at the window location and recycled in the same call.
		// The layout params need explicit positive sizes, because MATCH_PARENT and WRAP_CONTENT
		// are negative and make createBitmap throw, which is only logged.
		super.doDraw(canvas);
		try {
			if (state != State.STOPED) {
				ViewGroup.LayoutParams params = this.getLayoutParams();
				Bitmap bmp = Bitmap.createBitmap(params.width,
						params.height, Bitmap.Config.ARGB_8888);

				// 利用bmp文件创建Canvas实例
				Canvas tempC = new Canvas(bmp);

				this.draw(tempC);
				int[] location = new int[2];
				this.getLocationInWindow(location);
				Rect destRect = new Rect(location[0], location[1], location[0]
						+ params.width, location[1] + params.height);
				// Source and destination are the same size, so the copy is not scaled; for
				// example, 200x60 at window (10, 20) lands on 10,20 to 210,80.
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				bmp.recycle();
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}

	}

	/**
	 * 更新侯诊信息
	 */
	public void updatePlayerInfo() {
		if (tableContainerView != null) {
			tableContainerView.updatePlayerInfo();
		}
	}

	/**
	 * 根据 URL 更新排班信息
	 */
	public boolean updateDoctorSchedule(String urlPara, Element element) {
		if (tableContainerView != null) {
			return tableContainerView.updateDoctorSchedule(urlPara, element);
		}
		return false;
	}

	/**
	 * 更新呼叫信息
	 *
	 * @param roomCallModel
	 */
	public void update(RoomCallModel roomCallModel) {
		// A null model is dropped here, while the other update overloads forward whatever they
		// receive.
		if (roomCallModel != null) {
			tableContainerView.update(roomCallModel);
		}
	}

	/**
	 * 更新父子元素数据
	 *
	 * @param container2Item
	 */
	public void update(Container2Item container2Item) {
		tableContainerView.updateParentSon(container2Item);
	}

	/**
	 * 提醒数据
	 *
	 * @param callWinModel
	 */
	public void update(CallWinModel callWinModel) {
		tableContainerView.updateCallWin(callWinModel);
	}

	/**
	 * 更新看板
	 * 
	 * @param labelNum
	 *            :不大于0时显示为空
	 */
	public void update(int labelNum) {
		// The count is passed on as a string, so 12 becomes "12", while 0 and -3 both become "".
		if (labelNum <= 0) {
			tableContainerView.update("");
		} else {
			tableContainerView.update(labelNum + "");
		}
	}

	/**
	 * 实时广播服务网络数据更新
	 * 
	 * @param alarmMessageBean
	 */
	public void updateAlarmMessageItem(AlarmMessageBean alarmMessageBean) {
		tableContainerView.updateAlarmMessageItem(alarmMessageBean);
	}

	/**
	 * 对Table-area里的元素进行数据更新
	 */
	public void update() {
		tableContainerView.update();
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		tableContainerView.clearData();
	}

	public String getUrlType() {
		return tableContainerView.getUrlType();
	}

	public String getUrlType1() {
		return tableContainerView.getUrlType1();
	}


	public void updata(List<Patient> patients){
		// A null list is ignored; an empty list is still forwarded.
		if (patients!=null) {
			tableContainerView.updata(patients);
		}
	}

	public void updateOvernumQueue(String docId) {
		tableContainerView.updateOvernumQueue(docId);
	}

	/**
	 * 更新患者信息
	 * @param returnSelfModel
	 */
	public void updateClinicRegistrationQueueRow(ReturnSelfModel returnSelfModel){
		this.tableContainerView.updateClinicRegistrationQueueRow(returnSelfModel);
	}


	public void updataView(String registrationUrl, boolean isVoicePrompts) {
		this.tableContainerView.updataView(registrationUrl, isVoicePrompts);
	}

	public int getPageSize() {
		return this.tableContainerView.getPageSize();
	}

}
