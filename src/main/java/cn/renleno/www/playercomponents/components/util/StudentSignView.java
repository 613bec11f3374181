/*
 * A panel element that shows one student's sign-in details from the shared student_sign layout,
 * with an extra logon button. The constructor inflates the layout, loads the default head image
 * and hides the panel. setElement applies styling keys from the element data, and show, show2 and
 * sign fill the texts and make the panel visible. stop hides the panel and release detaches all
 * children. Two nested callback interfaces carry clicks outward: ICloseCallBack for the close
 * button, which the register view also uses, and ILogonCallBack for the logon button.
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

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 学生签到信息类
 * 
 */
public class StudentSignView extends BaseElementView implements View.OnClickListener {

	private LinearLayout mContentLayout;

	private CircleImageView mStudentHeadImage;
	private CircleImageView mStudentFaceImage;

	private TextView mStudentClassText;
	private TextView mStudentNameText;
	private TextView mStudentSignText;
	private TextView mStudentSignTimeText;

	private Context mContext;

	/**
	 * Written by play, pause and stop; it is package-private, so other classes in this package can
	 * read it.
	 */
	State state = State.NONE;

	private Button mStudentSignExitBtn;
	private Button mStudentSignLogonPersional;

	/**
	 * Read from the "isshowbutton" key and checked only by openButton.
	 */
	private boolean isshowbutton = false;
	private int fontSize = 20;
	private boolean bold = false;
	private int backgroundColor = Color.WHITE;
	private String src;

	private ImageView imageView;

	/**
	 * Public and nullable; onClick tests it for null, so close clicks before a callback is set are
	 * ignored.
	 */
	public ICloseCallBack mICloseCallBack;
	private ILogonCallBack mLogonCallBack;
	private String signId;
	private boolean isShowLogonBtn;

	/**
	 * Implemented by the host of the panel; close is invoked from the close button through
	 * onClick.
	 */
	public interface ICloseCallBack {
		public void close();
	}
	
	/**
	 * logonOnclick runs when the logon button is pressed, provided a callback has been set.
	 */
	public interface ILogonCallBack {
		public void logonOnclick();
	}

	public void setICloseCallBack(ICloseCallBack iCloseCallBack) {
		this.mICloseCallBack = iCloseCallBack;
	}
	
	public void setCallBack(ILogonCallBack CallBack) {
		this.mLogonCallBack = CallBack;
	}

	public StudentSignView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		imageView = new ImageView(mContext);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Fully transparent until setElement loads a background file into it.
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
		Picasso.get().load(R.drawable.headimage)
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
		
		mStudentSignLogonPersional = (Button) mContentLayout
				.findViewById(R.id.student_sign_logon_persional);
		
		// A separate anonymous listener sends logon clicks to mLogonCallBack, while close clicks
		// go through this class's onClick.
		mStudentSignLogonPersional.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mLogonCallBack!=null){
					mLogonCallBack.logonOnclick();
				}
			}
		});

		// Only the panel itself is hidden here; the logon button's starting visibility comes from
		// the layout.
		setVisibility(View.GONE);
	}

	/**
	 * Each key is parsed in its own try. A missing boolean key simply gives false, while a missing
	 * or bad fontSize resets to 20. A missing or bad backgroundColor or textColor keeps the
	 * earlier value, which starts as white.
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

		// Color.WHITE equals -1 as an int, so this branch covers an absent or bad colour as well
		// as an explicit opaque white such as "#FFFFFF"; the background file, or else a fixed
		// colour, replaces white.
		if (backgroundColor == -1) {
			if (TextUtils.isEmpty(src)) {
				mContentLayout.setBackgroundColor(Color.parseColor("#3266CB"));
			} else {
				// The prefix and relative path are simply concatenated, e.g. "p/" plus "bg.png"
				// gives "p/bg.png".
				String fileUrl = element.getDataProvider().getFilePrefix() + src;
				// A missing file leaves the background image as it was before.
				if (new File(fileUrl).exists()) {
					Picasso.get().load(new File(fileUrl))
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

		// Alpha is only lowered here, never restored by a later element.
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

		// Only mode 2 changes the face image; other modes leave it as it was.
		if (signMode == 2) {
			mStudentFaceImage.setVisibility(View.VISIBLE);
		}

		try {
			// Fake bold is only turned on; setting bold false later does not undo it.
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

		// With one argument, setTextSize uses scaled pixels, so 20 means 20sp.
		try {
			mStudentClassText.setTextSize(fontSize);
			mStudentNameText.setTextSize(fontSize);
			mStudentSignText.setTextSize(fontSize);
			mStudentSignTimeText.setTextSize(fontSize);
		} catch (Exception e) {
		}
	}

	/**
	 * show and show2 reset the close button to invisible, so call this after them.
	 */
	public void openButton() {
		if (isshowbutton) {
			mStudentSignExitBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Unlike openButton, this ignores configuration; show and show2 hide the logon button with
	 * GONE, so call this afterwards for it to appear.
	 */
	public void openLogonButton() {
		mStudentSignLogonPersional.setVisibility(View.VISIBLE);
	}

	public void showFaceImage(Bitmap imageBitmap, boolean isDefault) {
		mStudentFaceImage.setVisibility(View.VISIBLE);
		if (!isDefault)
			mStudentFaceImage.setImageBitmap(imageBitmap);
		else {
			Picasso.get().load(R.drawable.headimage)
				.transform(Utils.getTransformation(mStudentFaceImage))
				.into(mStudentFaceImage);
		}
	}

	/**
	 * Makes only the inflated content visible. After stop the outer element stays GONE, so this
	 * alone does not bring the panel back.
	 */
	public void ContentLayoutVisitity() {
		if(mContentLayout!=null && mContentLayout.getVisibility()!=View.VISIBLE ){
			mContentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns to a message-only state: the default head image comes back and class, name and time
	 * are blanked, so an earlier student's details do not linger.
	 */
	public void show(String str) {
		mStudentSignExitBtn.setVisibility(View.INVISIBLE);
		mStudentSignLogonPersional.setVisibility(View.GONE);
		mStudentSignText.setText(str);
		Picasso.get().load(R.drawable.headimage)
		.transform(Utils.getTransformation(mStudentHeadImage))
		.into(mStudentHeadImage);
		mStudentClassText.setText("");
		mStudentNameText.setText("");
		mStudentSignTimeText.setText("");
		setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces only the message; photo, class, name and time keep their current values.
	 */
	public void show2(String str) {
		mStudentSignExitBtn.setVisibility(View.INVISIBLE);
		mStudentSignLogonPersional.setVisibility(View.GONE);
		mStudentSignText.setText(str);
		setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * When signedBefore is true the message becomes "已签到"; when false it keeps whatever show or
	 * show2 last wrote.
	 */
	public void sign(StudentSignInfoModel.SecondModel socondModel, boolean signedBefore) {
		if (signedBefore) {
			mStudentSignText.setText("已签到");
		}
		if (!TextUtils.isEmpty(socondModel.getPhoto())) {
			// NO_CACHE makes Picasso skip reading and writing its memory cache, so a photo changed
			// at the same URL is fetched again rather than served from memory.
			Picasso.get().load(socondModel.getPhoto())
					.placeholder(R.drawable.headimage)
					.error(R.drawable.headimage)
					.memoryPolicy(MemoryPolicy.NO_CACHE)
					.transform(Utils.getTransformation(mStudentHeadImage))
					.into(mStudentHeadImage);
		} else {
			Picasso.get().load(R.drawable.headimage)
				.transform(Utils.getTransformation(mStudentHeadImage))
				.into(mStudentHeadImage);
		}
		// Empty model fields keep their earlier text, so call show first to clear the previous
		// student.
		if (!TextUtils.isEmpty(socondModel.getClassName())) {
			mStudentClassText.setText(socondModel.getClassName());
		}
		if (!TextUtils.isEmpty(socondModel.getName())) {
			mStudentNameText.setText(socondModel.getName());
		}
		// A check time T is displayed as "签到时间：T".
		if (!TextUtils.isEmpty(socondModel.getCheckTime())) {
			mStudentSignTimeText.setText("签到时间：" + socondModel.getCheckTime());
		}

		// Both levels are made visible because stop hides both the element and its content.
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
			// Removes the background image and inflated content; only the constructor adds them,
			// so nothing here rebuilds them afterwards.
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
	 * Only the close button uses this listener; the logon button has its own.
	 */
	@Override
	public void onClick(View v) {
		if (mICloseCallBack != null) {
			mICloseCallBack.close();
		}
	}
}
