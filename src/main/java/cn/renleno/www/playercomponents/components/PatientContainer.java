/*
 * A table item that shows a background image behind PatientItem children and fills each child with
 * a Container2Item. The item is picked from a Patient by the child's "bindcontent" key. Content
 * arrives by several routes: updateShow uses the TableItem's data and position,
 * setItemContent(Patient, String) uses row 0 with a show type, and the updateItemContent overloads
 * bind a given patient or one read from an IModelProvider's ReturnSelfModel. When callSettingModel
 * is set and an item is flagged hidePart, the tag-stripped text goes through Utils.hidePartName
 * and is spliced back into the HTML. doDraw renders the whole view off-screen into a bitmap and
 * copies it onto the given canvas.
 */
package cn.renleno.www.playercomponents.components;
import cn.renleno.www.playercomponents.components.util.State;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.renleno.www.models.hwg.Container2Item;
import cn.renleno.www.models.hwg.Patient;
import cn.renleno.www.models.medical.selfservice.ReturnSelfModel;
import cn.renleno.www.models.programdata.ActionData;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.core.IElementView;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.implement.TableItem;
import cn.renleno.www.playercomponents.listeners.IModelProvider;
import cn.renleno.www.playercomponents.util.ComponentLogWriter;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PatientContainer extends TableItem {
	private static final int SETCLEARSCREEN = 1002;

	State state = State.NONE;
	private Context mContext;
	/**
	 * Holds the patient last read in updateItemContent(PatientItem), which is reused when the
	 * provider offers no ReturnSelfModel.
	 */
	private Patient patient;
	/**
	 * Handles SETCLEARSCREEN messages on the thread that built this view by clearing every
	 * PatientItem child; release drops any pending messages.
	 */
	private Handler handler;

	private ImageView mBackground;

	public PatientContainer(Context context) {
		super(context);
		mContext = context;
		handler =new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what){
					case SETCLEARSCREEN:
						clearItemContent();
						break;
					default:
						break;
				}
				return false;
			}
		});
		initView();
	}

	private void clearItemContent(){
		if (element != null) {
			List<Element> children = element.getChildren();
			// No children means there is nothing to clear.
			if (children == null || children.size() == 0) {
				return;
			}
			for (Element child : children) {
				View view = child.getView();
				if (view instanceof IElementView) {
					// Only PatientItem children are cleared; other element views are left
					// untouched.
					if (view instanceof PatientItem) {
						PatientItem patientItem = (PatientItem) view;
						patientItem.clearItemContent();
					}
				}
			}
		}
	}

	@Override
	public void setElement(Element element) {
		// Errors from the base setup are logged and swallowed, so the view still exists, possibly
		// only partly configured.
		try {
			super.setElement(element);
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	private void initView() {
		mBackground = new ImageView(mContext);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		mBackground.setBackgroundColor(Color.TRANSPARENT);

		FrameLayout.LayoutParams back = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		back.setMargins(0, 0, 0, 0);
		addView(mBackground, back);

	}

	@Override
	public boolean doAction(ActionData action) {
		return false;
	}

	@Override
	public void play() {
		setVisibility(View.VISIBLE);
		if(state != State.PLAYING){
			// The background is loaded only on entering PLAYING, not on repeated play calls.
			setTellerBackground(mBackground);
			mBackground.setVisibility(View.VISIBLE);
			super.play();
		}
		state = State.PLAYING;
	}

	private void setTellerBackground(ImageView mBackground) {
		String src = element.getElementData().get("background");
		try {
			// "backgroundColor" must be a string Color.parseColor accepts, such as "#FF0000". A
			// missing or malformed value leaves the transparent color set in initView.
			int backgroundColor = Color.parseColor(element.getElementData().get("backgroundColor"));
			mBackground.setBackgroundColor(backgroundColor);
		} catch (Exception e) {
		}
		if(!TextUtils.isEmpty(src)){
			// "background" holds a path relative to the data provider's file prefix.
			String url = element.getDataProvider().getFilePrefix() + src;
			File file = new File(url);
			// The image is loaded only when the file exists. It is resized to the element's width
			// and height and then stretched by FIT_XY.
			if(file.exists()){
				Picasso.get()
						.load(file)
						.resize(element.width, element.height)
						.into(mBackground);
			}
		}
	}

	@Override
	public void pause() {
		// Pause only records the state; the children and the background keep showing.
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		mBackground.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			removeAllViews();
		} catch (Exception ex) {
		}
		if(handler != null){
			// Clearing the queue keeps a pending SETCLEARSCREEN from reaching children after their
			// views have been removed.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void doDraw(Canvas canvas) {
		try {
			if(state != State.STOPED){
				ViewGroup.LayoutParams params = getLayoutParams();
				final Bitmap bmp = Bitmap.createBitmap(
						params.width,
						params.height, Bitmap.Config.ARGB_8888);
				Canvas tempC = new Canvas(bmp);
				// draw renders this view and its children, including the background, into the
				// off-screen bitmap.
				draw(tempC);
				int[] location = new int[2];
                getLocationInWindow(location);
				Rect destRect = new Rect(location[0],
                        location[1],
						location[0] + params.width,
						location[1] + params.height);
				Rect srcRect = new Rect(0, 0, params.width, params.height);
				canvas.drawBitmap(bmp, srcRect, destRect, new Paint());
				bmp.recycle();
			}
		} catch (Exception e) {
			ComponentLogWriter.getLogWriter().log(e);
		}
	}

	@Override
	public boolean topMost() {
		return true;
	}

	@Override
	protected void updateShow() {
		// Only Patient data is bound. Binding errors are swallowed, so the children keep their
		// previous content.
		if (data != null && data instanceof Patient && handler != null) {
			try {
				setItemContent(position, (Patient) data);
			} catch (Exception e) {}
		}
	}

	private void setItemContent(int position, Patient patient) {
		if (patient==null||baseElementViews == null) {
			return;
		}
		if (baseElementViews != null && baseElementViews.size() == 0) {
			return;
		}
		for (BaseElementView elementView : baseElementViews) {
			if (elementView instanceof PatientItem) {
				PatientItem patientItem = (PatientItem) elementView;
				String type = patientItem.getElement().getElementData().get("bindcontent");
				if (type != null) {
					// The TableItem's position selects which row of the patient's data feeds this
					// child.
					Container2Item container2Item = patient.getContainer2Item(position, type);
					if(container2Item != null){
						container2Item.setBindContent(type);
						container2Item.setPosition(position);

						// Example: originHtml "<b>ABC</b> " is stripped by the lazy tag regex to
						// "ABC". Every literal occurrence of "ABC" in the HTML is then replaced by
						// hidePartName's result, which keeps the tags.
						if(callSettingModel != null && container2Item.isHidePart()){
							String originHtml = container2Item.getText();
							if(!TextUtils.isEmpty(originHtml)){
								String content = originHtml.replaceAll("<.+?>","").trim();
								String contentHide = Utils.hidePartName(content,
										0,callSettingModel.getIsHideNameDesc());
								container2Item.setText(originHtml.replace(content,contentHide));
							}else{
								container2Item.setText("");
							}
						}

					}
					// A null Container2Item is passed to the child as well.
					patientItem.setItemContent(container2Item);
				}
			}
		}
	}




	/**
	 * Binds row 0 of the patient, filtered by showType, to every bound child. A null patient sends
	 * null to each one. This overload reads element's children directly, so element must already
	 * be set.
	 */
	public void setItemContent(Patient patient, String showType) {
		List<Element> children = element.getChildren();
		for (Element child : children) {
			if (child.getView() instanceof PatientItem) {
				PatientItem patientItem = (PatientItem) child.getView();
				String type = patientItem.getElement().getElementData().get("bindcontent");
				if (type != null) {
					if(patient != null){
						Container2Item container2Item = patient.getContainer2Item(0, type, showType);
						if(container2Item != null){
							container2Item.setBindContent(type);
							container2Item.setPosition(0);

							if(callSettingModel != null && container2Item.isHidePart()){
								String originHtml = container2Item.getText();
								if(!TextUtils.isEmpty(originHtml)){
									String content = originHtml.replaceAll("<.+?>","").trim();
									String contentHide = Utils.hidePartName(content,
											0,callSettingModel.getIsHideNameDesc());
									container2Item.setText(originHtml.replace(content,contentHide));
								}else{
									container2Item.setText("");
								}
							}

						}
						patientItem.setItemContent(container2Item);
					}else{
						patientItem.setItemContent(null);
					}
				}
			}
		}
	}

	public void updateItemContent(Patient patient) {
		if (patient!=null) {
			// The loop variable shadows the field, so this.element is needed to reach the
			// container's own element.
			for (Element element :this.element.getChildren()) {
                View view = element.getView();
                if (view instanceof PatientItem) {
                    PatientItem patientItem = (PatientItem) view;
					bindItemcontent(patient, patientItem);
                }
            }
		}
	}



	public void updateItemContent(PatientItem patientItem) {
        // When the provider's model is a ReturnSelfModel, its patient replaces the cached field,
        // even if that patient is null.
        IModelProvider iModelProvider = Utils.findCheckIModelProviderByView(element);
        if (iModelProvider != null) {
            Object obj = iModelProvider.getModelData();
            if (obj instanceof ReturnSelfModel) {
                ReturnSelfModel returnSelfModel = (ReturnSelfModel) obj;
                patient = returnSelfModel.getPatient();
            }
        }
        if (patient!=null) {
			bindItemcontent(patient, patientItem);
        }
	}



	private void bindItemcontent( Patient patient,PatientItem patientItem) {
		String type = patientItem.getElement().getElementData().get("bindcontent");
		if (type != null) {
			// This uses the TableItem's current position, so the result depends on which row this
			// container was last given.
			Container2Item container2Item = patient.getContainer2Item(position, type);
			if(container2Item != null){
				container2Item.setBindContent(type);
				container2Item.setPosition(position);

				if(callSettingModel != null && container2Item.isHidePart()){
					String originHtml = container2Item.getText();
					if(!TextUtils.isEmpty(originHtml)){
						String content = originHtml.replaceAll("<.+?>","").trim();
						String contentHide = Utils.hidePartName(content,
								0,callSettingModel.getIsHideNameDesc());
						container2Item.setText(originHtml.replace(content,contentHide));
					}else{
						container2Item.setText("");
					}
				}

			}
			patientItem.setItemContent(container2Item);
		}
	}


}
