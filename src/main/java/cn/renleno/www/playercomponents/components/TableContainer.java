/*
 * Wraps a table body in a frame with a background image layer, and forwards table data updates to
 * that body. When the element has no child of type tablebodycontainer, setElement builds a
 * TableBodyContainer over a full-size ImageView, applies the background color and image, and hands
 * the element on; otherwise the body has to come through setTableBodyContainer. Nearly every
 * update method is a null-guarded pass-through to the body. doDraw copies the whole view onto an
 * external canvas unless the state is stopped.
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
import cn.renleno.www.models.medical.TableAttr;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.meeting.MeetingModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.models.programdata.ElementData;
import cn.renleno.www.player.model.hospital.AlarmMessageBean;
import cn.renleno.www.playercomponents.components.util.TableContainerTableView;
import cn.renleno.www.playercomponents.components.util.view.CustomGridView;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.helper.BundleKit;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.listeners.IModelProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class TableContainer extends BaseElementView {
	/**
	 * Only STOPED changes behaviour here: doDraw skips drawing in that state, while PAUSED still
	 * draws.
	 */
	private State state = State.NONE;
	private Context context;
	/**
	 * Stays null when setElement finds an existing tablebodycontainer child and
	 * setTableBodyContainer is never called; every delegating method below checks for that and
	 * then does nothing or returns a default.
	 */
	TableBodyContainer tableBodyContainer;
	private ImageView imageView;
	public TableContainer(Context context) {
		super(context);
		this.context = context;
	}
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		// The image view is created on every call, but it is only attached, and only given a
		// background, in the branch below.
		imageView = new ImageView(context);
		FrameLayout.LayoutParams imagelparams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		if(!isContainTableBodyContainer(element)){
			this.tableBodyContainer = new TableBodyContainer(context);
			FrameLayout.LayoutParams lparams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			lparams.setMargins(0, 0, 0, 0);
			this.tableBodyContainer.setLayoutParams(lparams);
			// The image is added first so the table body is stacked above it.
			addView(imageView, imagelparams);
			addView(this.tableBodyContainer);
			// Runs after imageView is created because it paints the color and image into it.
			setTellerBackground();
			this.tableBodyContainer.setElement(element);
		}
		// Runs in both branches, so a ReturnSelfModel held by the model provider found for this
		// element is shown as soon as the element is set.
		checkModelAndUpdateData();
	}
	/* 檢測當前元素是否已經包含了TableBodyContainer*/
	public static boolean isContainTableBodyContainer(Element element){
		// Matches the type attribute case-insensitively, so TableBodyContainer also counts;
		// scanning continues after a hit, and a null element or null child list yields false.
		boolean result = false;
		if(element!=null){
			List<Element> children = element.getChildren();
			if(children!=null){
				for(Element child:children){
					ElementData elementData = child.getElementData();
					if(elementData!=null && "tablebodycontainer".equalsIgnoreCase(elementData.get("type"))){
						result = true;
					}
				}
			}
		}
		return result;
	}

	public void setTableBodyContainer(TableBodyContainer tableBodyContainer) {
		this.tableBodyContainer = tableBodyContainer;
	}

	private TableBodyContainer getChildTableBodyContainer(Element element){
		if(element!=null){
			List<Element> children = element.getChildren();
			if(children!=null){
				for (Element child : children) {
					final View view = child.getView();
					if(view!=null && view instanceof TableBodyContainer){
						return (TableBodyContainer) view;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void play() {
		state = State.PLAYING;
		setVisibility(View.VISIBLE);
		if(tableBodyContainer!=null){
			tableBodyContainer.play();
			tableBodyContainer.setVisibility(View.VISIBLE);
		}
	}
	public CustomGridView getCustomGridView(){
		return tableBodyContainer!=null? tableBodyContainer.getCustomGridView(): null;
	}
	public TableContainerTableView getTableContainerView(){
		return tableBodyContainer!=null? tableBodyContainer.getTableContainerView(): null;
	}

	private void setTellerBackground() {
		// The background attribute is a file name that is joined to the data provider's file
		// prefix below.
		String src = element.getElementData().get("background");
		// Any failure reading or parsing backgroundColor, such as a missing value or a string
		// Color.parseColor rejects, is swallowed and leaves the transparent background set in
		// setElement.
		try{
			String hexColor = element.getElementData().get("backgroundColor");
			int bgColor = Color.parseColor(hexColor);
			imageView.setBackgroundColor(bgColor);
		}catch (Exception e){

		}
		if (!TextUtils.isEmpty(src)) {
			String url = element.getDataProvider().getFilePrefix() + src;
			File file = new File(url);
			// A missing file is skipped silently; an existing one is scaled to the element's width
			// and height before it fills the image view.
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
		setVisibility(View.INVISIBLE);
	}
	@Override
	public void release() {
		removeAllViews();
	}
	@Override
	public boolean doAction(ActionData actionData) {
		// A null action skips the alarm handling and is passed straight to the base class.
		if(actionData == null){
			return super.doAction(actionData);
		}
		String action = actionData.get("action");
		// Only setdata of type alarmMessage whose bundle value is an AlarmMessageBean is handled
		// here; in every case the action is still passed to the base class, whose result is
		// returned.
		if(TextUtils.equals(action, "setdata")){
			String type = actionData.get("type");
			if(TextUtils.equals(type, "alarmMessage")){
				Object bundleValue = BundleKit.getValue(actionData.getData(), null);
				if(bundleValue instanceof AlarmMessageBean){
					AlarmMessageBean alarmMessageBean = (AlarmMessageBean)bundleValue;
					updateAlarmMessageItem(alarmMessageBean);
				}
			}
		}
		return super.doAction(actionData);
	}

	private void updateAlarmMessageItem(AlarmMessageBean alarmMessageBean) {
		if(tableBodyContainer!=null){
			tableBodyContainer.updateAlarmMessageItem(alarmMessageBean);
		}
	}


	@Override
	public boolean topMost() {
		return true;
	}
	@Override
	public void doDraw(Canvas canvas) {
		super.doDraw(canvas);
		try {
			// Paused views are still drawn; only the stopped state suppresses output.
			if (state == State.STOPED)
				return;
			ViewGroup.LayoutParams lp = getLayoutParams();
			// The bitmap size comes from the layout params, so both must be positive pixel sizes;
			// MATCH_PARENT, WRAP_CONTENT or zero make createBitmap throw, which is logged below
			// and nothing is drawn.
			Bitmap bmp = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
			Canvas tempC = new Canvas(bmp);
			this.draw(tempC);
			int[] pos = new int[2];
			getLocationInWindow(pos);
			// The destination is the view's window position, for example a 300 by 200 view at (40,
			// 60) maps to the rectangle (40, 60, 340, 260), so the copy is unscaled.
			Rect d = new Rect(
					pos[0],
					pos[1],
					pos[0]
							+ lp.width,
					pos[1]
							+ lp.height);

			Rect r=new Rect(0,0, lp.width, lp.height);
			canvas.drawBitmap(bmp, r, d, new Paint());
			// A fresh bitmap is allocated and recycled on every draw call.
			bmp.recycle();
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * 清空項目的內容
	 */
	private void clearItemContent(){
		if(element != null){
			List<Element> children = element.getChildren();
			if(children != null && children.size() != 0){
				for (Element child : children) {
					final View view = child.getView();
					// Only children whose views are TableAttrItem instances are cleared; other
					// child views are left as they are.
					if(view instanceof IElementView && view instanceof TableAttrItem){
						final TableAttrItem tableAttrItem = (TableAttrItem)view;
						tableAttrItem.clearItemContent();
					}
				}
			}
		}
	}
	private void setItemContent(TableAttr tableAttr){
		if(tableAttr == null)
			return;
		List<Element> children = element.getChildren();
		if(children != null && children.size() != 0){
			for (Element child : children) {
				final View view = child.getView();
				if(view instanceof IElementView && view instanceof TableAttrItem){
					final TableAttrItem tableAttrItem = (TableAttrItem)view;
					// Children without a bindcontent attribute are left unchanged; otherwise the
					// attribute selects which Container2Item of the TableAttr goes to that item.
					final String bindContent = child.getElementData().get("bindcontent");
					if(bindContent !=null ){
						Container2Item container2Item = tableAttr.getContainer2Item(bindContent);
						tableAttrItem.setItemContent(container2Item);
					}
				}
			}
		}
	}
	public void updateTableAttrInfo(TableAttr tableAttr){
		setItemContent(tableAttr);
	}

	public void updateMeetingContainer(MeetingModel meetingModel, MeetingContainer.MeetingType meetingType){
		if(element != null){
			// Works on siblings, not on this view's own children: each MeetingContainer under the
			// same parent gets the model and type.
			final Element parent = element.getParent();
			if(parent == null || parent.getChildren()==null)
				return;
			for (Element chide : parent.getChildren()) {
				if(chide==null || chide.getView()==null)
					continue;
				if(chide.getView() instanceof MeetingContainer){
					final MeetingContainer meetingContainer = (MeetingContainer)chide.getView();
					meetingContainer.setItemContent(meetingModel,meetingType);
				}
			}
		}
	}

	/**
	 * 设置人员信息
	 */
	public void updatePlayerInfo() {
		if(tableBodyContainer!=null){
			tableBodyContainer.updatePlayerInfo();
		}
	}
	public boolean updateDoctorSchedule(String urlPara,
										Element clinicElem) {
		if(tableBodyContainer!=null){
			return tableBodyContainer.updateDoctorSchedule(urlPara,clinicElem);
		} else {
			return false;
		}
	}
	public void update(RoomCallModel roomCallModel){
		// A null model and a missing body container are both ignored.
		if (roomCallModel == null || tableBodyContainer == null)
			return;
		tableBodyContainer.update(roomCallModel);

	}

	/**
	 * Unlike the RoomCallModel overload, a null Container2Item is still passed on to the body.
	 */
	public void update(Container2Item container2Item){
		if (tableBodyContainer == null)
			return;
		tableBodyContainer.update(container2Item);

	}

	public void update(CallWinModel callWinModel){
		if (null != tableBodyContainer)
			tableBodyContainer.update(callWinModel);
	}
	public void updateClinicRegistrationQueueRow(ReturnSelfModel returnSelfModel){
		if(tableBodyContainer== null)
			return;
		tableBodyContainer.updateClinicRegistrationQueueRow(returnSelfModel);
	}


	public void update(int labelNum) {
		if(tableBodyContainer== null)
			return;
		tableBodyContainer.update(labelNum);
	}

	public void update() {
		if(tableBodyContainer== null)
			return;
		tableBodyContainer.update();
	}

	public void clearData() {
		if(tableBodyContainer== null)
			return;
		tableBodyContainer.clearData();
	}
	public String getUrlType() {
		return tableBodyContainer!=null? tableBodyContainer.getUrlType(): null;
	}
	public String getUrlType1() {
		return tableBodyContainer!=null? tableBodyContainer.getUrlType1(): null;
	}
	public void updata(List<Patient> list){
		// A null list is dropped here instead of reaching the body.
		if(list==null || tableBodyContainer==null)
			return;
		tableBodyContainer.updata(list);
	}

	public void updateOvernumQueue(String docId) {
		if(tableBodyContainer==null)
			return;
		tableBodyContainer.updateOvernumQueue(docId);

	}
	private void checkModelAndUpdateData(){
		// Only a ReturnSelfModel is acted on; any other model data, or no provider, leaves the
		// table as it is.
		final IModelProvider iModelProvider = Utils.findCheckIModelProviderByView(element);
		if(iModelProvider != null){
			Object modelData = iModelProvider.getModelData();
			if (modelData instanceof ReturnSelfModel)
				updateClinicRegistrationQueueRow((ReturnSelfModel) modelData);
		}
	}
	public void updataView(){
		final CheckMachineContainer checkMachineContainer = Utils.findCheckMachineContainerByElement(element);
		// Without a CheckMachineContainer the body is still called, with an empty registration URL
		// and voice prompts off.
		String registrationUrl = "";
		if(checkMachineContainer != null)
			registrationUrl = checkMachineContainer.getUrlAddressWithoutParam();
		if(tableBodyContainer!= null)
			tableBodyContainer.updataView(registrationUrl, checkMachineContainer != null ? checkMachineContainer.getIsVoicePrompts() : false);
	}
	public int getPageSize(){
		// Falls back to a page size of 1 when no body container exists.
		return tableBodyContainer!=null? tableBodyContainer.getPageSize():1;
	}
}
