/*
 * A full-size panel element that shows one student's head photo, optional face capture, class,
 * name, message and time, using the shared student_sign layout. The constructor builds the views
 * once and hides the panel. setElement then reads styling keys from the element data map. show,
 * show2 and sign fill the texts and make the panel visible; stop hides it again and release
 * detaches every child. The close button only calls out through the callback type declared on
 * StudentSignView, and play and pause only record state.
 */
package cn.renleno.www.playercomponents.components.util;
import cn.renleno.www.player.widget.view.CircleImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renleno.www.models.student.StudentSignInfoModel;
import cn.renleno.www.playercomponents.R;
import cn.renleno.www.playercomponents.components.util.State;
import cn.renleno.www.playercomponents.core.Element;
import cn.renleno.www.playercomponents.implement.BaseElementView;
import cn.renleno.www.playercomponents.util.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 学生注册信息类
 * 
 */
public class StudentRegisterView extends BaseElementView implements
		View.OnClickListener {

	private LinearLayout mContentLayout;

	private CircleImageView mStudentHeadImage;
	private CircleImageView mStudentFaceImage;

	private TextView mStudentClassText;
	private TextView mStudentNameText;
	private TextView mStudentSignText;
	private TextView mStudentSignTimeText;

	private Context mContext;

	/**
	 * Lifecycle marker written by play, pause and stop; it is package-private, so other classes in
	 * this package can read it.
	 */
	State state = State.NONE;

	private Button mStudentSignExitBtn;

	/**
	 * Comes from the element's "isshowbutton" key and is checked by openButton, so the close
	 * button can appear only when the element enables it.
	 */
	private boolean isshowbutton = false;
	private int fontSize = 20;
	private boolean bold = false;
	private int backgroundColor = Color.WHITE;
	private String src;

	private ImageView imageView;

	/**
	 * Public and nullable; onClick checks for null, so clicks before setICloseCallBack is called
	 * do nothing.
	 */
	public StudentSignView.ICloseCallBack mICloseCallBack;

	public void setICloseCallBack(StudentSignView.ICloseCallBack iCloseCallBack) {
		this.mICloseCallBack = iCloseCallBack;
	}

	public StudentRegisterView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		imageView = new ImageView(mContext);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Zero is a fully transparent colour, so this view shows nothing until setElement loads a
		// background file into it.
		imageView.setBackgroundColor(0);
		addView(imageView, layoutparams);

		mContentLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.student_sign, null);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		p.setMargins(0, 0, 0, 0);
		addView(mContentLayout, p);

		mStudentHeadImage = (CircleImageView) mContentLayout
				.findViewById(R.id.student_sign_head_image);
		// The head image starts as the bundled default, so the circle is filled before any student
		// is signed in.
		Picasso.get().load(R.drawable.headimage)
				.placeholder(R.drawable.headimage)
				.error(R.drawable.headimage)
				.transform(Utils.getTransformation(mStudentHeadImage))
				.into(mStudentHeadImage);

		mStudentFaceImage = (CircleImageView) mContentLayout
				.findViewById(R.id.student_sign_face_image);

		mStudentClassText = (TextView) mContentLayout
				.findViewById(R.id.student_sign_class);
		mStudentNameText = (TextView) mContentLayout
				.findViewById(R.id.student_sign_name);
		mStudentSignText = (TextView) mContentLayout
				.findViewById(R.id.student_sign_sign);
		mStudentSignTimeText = (TextView) mContentLayout
				.findViewById(R.id.student_sign_time);
		mStudentSignExitBtn = (Button) mContentLayout
				.findViewById(R.id.student_sign_close);
		mStudentSignExitBtn.setOnClickListener(this);

		// The time line starts invisible, and nothing in this class makes it visible again, so
		// text that sign writes to it is not displayed here.
		mStudentSignTimeText.setVisibility(View.INVISIBLE);
		// The whole panel starts hidden; show, show2 or sign make it visible.
		setVisibility(View.GONE);
	}

	/**
	 * Each key is parsed inside its own try, so one bad value does not stop the rest.
	 * Boolean.parseBoolean returns false for a missing key instead of throwing, while
	 * Integer.parseInt and Color.parseColor throw on null. For those two a missing key lands in
	 * the catch: fontSize resets to 20, but backgroundColor keeps its earlier value, which is
	 * white on the first call.
	 */
	@Override
	public void setElement(Element element) {
		super.setElement(element);
		try {
			bold = Boolean.parseBoolean(element.getElementData().get("bold"));
		} catch (Exception e) {
			bold = false;
		}

		try {
			isshowbutton = Boolean.parseBoolean(element.getElementData().get(
					"isshowbutton"));
		} catch (Exception e) {
			isshowbutton = false;
		}

		try {
			fontSize = Integer.parseInt(element.getElementData().get("fontSize"));
		} catch (Exception e) {
			fontSize = 20;
		}

		try {
			backgroundColor = Color.parseColor(element.getElementData().get(
					"backgroundColor"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			src = element.getElementData().get("background");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Color.WHITE is -1 as an int, so this branch runs when the key is absent or unparsable
		// and also when it names opaque white, e.g. "#FFFFFF". In that case a "background" file,
		// or else a fixed colour, is used instead of white.
		if (backgroundColor == -1) {
			if (TextUtils.isEmpty(src)) {
				mContentLayout.setBackgroundColor(Color.parseColor("#3266CB"));
			} else {
				// The key holds a path relative to the data provider's file prefix, joined by
				// plain concatenation: prefix "p/" and src "bg.png" give "p/bg.png".
				String fileUrl = element.getDataProvider().getFilePrefix() + src;
				// A missing file leaves the background image as it was before.
				if (new File(fileUrl).exists()) {
					Picasso.get().load(new File(fileUrl))
							.placeholder(R.drawable.headimage)
							.error(R.drawable.headimage)
							.transform(Utils.getTransformation(imageView))
							.into(imageView);
				}
			}
		} else {
			mContentLayout.setBackgroundColor(backgroundColor);
		}

		boolean transparentBGC = false;
		try {
			transparentBGC = Boolean.parseBoolean(element.getElementData().get(
					"transparentBGC"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Alpha is only ever lowered here; a later element without transparentBGC leaves the panel
		// at 0.75.
		if (transparentBGC) {
			setAlpha(0.75f);
		}

		int textColor = Color.WHITE;
		try {
			textColor = Color.parseColor(element.getElementData().get(
					"textColor"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		int signMode = 1;

		try {
			signMode = Integer.parseInt(element.getElementData().get("signMode"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Mode 2 reveals the face image; other modes leave its visibility as the layout or an
		// earlier call set it.
		if (signMode == 2) {
			mStudentFaceImage.setVisibility(View.VISIBLE);
		}

		try {
			// Fake bold is only switched on; a later element with bold false does not switch it
			// off.
			if (bold) {
				mStudentClassText.getPaint().setFakeBoldText(true);
				mStudentNameText.getPaint().setFakeBoldText(true);
				mStudentSignText.getPaint().setFakeBoldText(true);
				mStudentSignTimeText.getPaint().setFakeBoldText(true);
			}
		} catch (Exception e) {
		}

		mStudentClassText.setTextColor(textColor);
		mStudentNameText.setTextColor(textColor);
		mStudentSignText.setTextColor(textColor);
		mStudentSignTimeText.setTextColor(textColor);

		// setTextSize with one argument uses scaled pixels, so the default 20 means 20sp.
		try {
			mStudentClassText.setTextSize(fontSize);
			mStudentNameText.setTextSize(fontSize);
			mStudentSignText.setTextSize(fontSize);
			mStudentSignTimeText.setTextSize(fontSize);
		} catch (Exception e) {
		}
	}

	/**
	 * show and show2 set the button back to invisible, so this must be called after them for the
	 * button to appear.
	 */
	public void openButton() {
		if (isshowbutton) {
			mStudentSignExitBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When isDefault is true the bitmap argument is ignored and the bundled head image is loaded
	 * instead.
	 */
	public void showFaceImage(Bitmap imageBitmap, boolean isDefault) {
		mStudentFaceImage.setVisibility(View.VISIBLE);
		if (!isDefault)
			mStudentFaceImage.setImageBitmap(imageBitmap);
		else {
			Picasso.get().load(R.drawable.headimage)
					.placeholder(R.drawable.headimage)
					.error(R.drawable.headimage)
					.transform(Utils.getTransformation(mStudentFaceImage))
					.into(mStudentFaceImage);
		}
	}

	/**
	 * Resets the panel to a message-only state: the default head image returns and class, name and
	 * time are cleared, so no earlier student's details stay on screen.
	 */
	public void show(String str) {
		mStudentSignExitBtn.setVisibility(View.INVISIBLE);
		mStudentSignText.setText(str);
		Picasso.get().load(R.drawable.headimage)
				.placeholder(R.drawable.headimage)
				.error(R.drawable.headimage)
				.transform(Utils.getTransformation(mStudentHeadImage))
				.into(mStudentHeadImage);
		mStudentClassText.setText("");
		mStudentNameText.setText("");
		mStudentSignTimeText.setText("");
		setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike show, this replaces only the message and keeps the current photo, class, name and
	 * time.
	 */
	public void show2(String str) {
		mStudentSignExitBtn.setVisibility(View.INVISIBLE);
		mStudentSignText.setText(str);
		setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Model fields that are empty keep their previous text, so call show first to clear an earlier
	 * student.
	 */
	public void sign(StudentSignInfoModel.SecondModel socondModel, boolean signedBefore) {
		if (!TextUtils.isEmpty(socondModel.getPhoto())) {
			Picasso.get().load(socondModel.getPhoto())
					.placeholder(R.drawable.headimage)
					.error(R.drawable.headimage)
					.transform(Utils.getTransformation(mStudentHeadImage))
					.into(mStudentHeadImage);
		} else {
			Picasso.get().load(R.drawable.headimage)
					.placeholder(R.drawable.headimage)
					.error(R.drawable.headimage)
					.transform(Utils.getTransformation(mStudentHeadImage))
					.into(mStudentHeadImage);
		}
		if (!TextUtils.isEmpty(socondModel.getClassName())) {
			mStudentClassText.setText(socondModel.getClassName());
		}
		if (!TextUtils.isEmpty(socondModel.getName())) {
			mStudentNameText.setText(socondModel.getName());
		}
		// The label prefix is prepended, so a check time T becomes "签到时间：T".
		if (!TextUtils.isEmpty(socondModel.getCheckTime())) {
			mStudentSignTimeText.setText("签到时间：" + socondModel.getCheckTime());
		}

		// Both the element and the inflated content are made visible because stop hides both.
		setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
	}

	public void endSign(String s) {
		mStudentSignText.setText(s);
	}

	@Override
	public void play() {
		state = State.PLAYING;
	}

	@Override
	public void pause() {
		state = State.PAUSED;
	}

	@Override
	public void stop() {
		setVisibility(View.GONE);
		mContentLayout.setVisibility(View.GONE);
		state = State.STOPED;
	}

	@Override
	public void release() {
		try {
			// Removes the background image and the inflated content; only the constructor adds
			// them, so nothing here rebuilds them afterwards.
			removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doDraw(Canvas canvas) {
	}

	@Override
	public boolean topMost() {
		return true;
	}

	/**
	 * Only the close button registers this listener, so every click that reaches here is treated
	 * as a close request.
	 */
	@Override
	public void onClick(View v) {
		if (mICloseCallBack != null) {
			mICloseCallBack.close();
		}
	}
}
