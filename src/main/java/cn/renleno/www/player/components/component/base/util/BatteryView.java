/*
 * Draws a small battery icon whose fill, colour and percentage text follow the system battery
 * broadcast, and queues a spoken low-battery warning. While the view is attached, each
 * ACTION_BATTERY_CHANGED broadcast updates the charging flag, the percentage string and the fill
 * fraction, and setPower then requests a redraw. At exactly 10% or 5% the receiver posts a message
 * to the handler, which queues the warning under this instance's tag. Construction registers the
 * view as that tag's queue listener, and release removes the listener and drops pending messages.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import cn.renleno.www.models.base.call.CallData;
import cn.renleno.www.player.global.interfaces.OnQueueListener;
import cn.renleno.www.player.utils.tts.QueueCallUtilFactory;

import java.util.UUID;

/**
 * <p>
 * Description:电池电量显示View
 * </p>
 */
public class BatteryView extends View implements OnQueueListener<String> {
	// 电量偏差
	private int mMargin = 5;
	// 边框大小
	private int mBoder = 4;
	// 电池宽 高
	private int mWidth = 70;
	/**
	 * mWidth and mHeight set the measured size and the rectangle geometry, but the rectangles are
	 * built once in initView, so later changes do not move them.
	 */
	private int mHeight = 40;
	// 电池头部分宽 高
	private int mHeadWidth = 6;
	private int mHeadHeight = 10;
	// 文字大小
	private int fontSize = 20;
	// 圆角
	private float mRadius = 4;

	// 正负极对应的两个矩形
	private RectF mHeadRect, mMainRect;
	/**
	 * Fraction of full charge, level divided by scale, so 45 of 100 gives 0.45; it scales the fill
	 * width and turns the fill red below 0.1.
	 */
	private float mPower;
	// 是否充电
	private boolean mIsCharging;
	private Context context;
	/**
	 * Drawn in the middle of the icon; it reads "100%" until the first broadcast arrives.
	 */
	private String currentPower = "100%";
	private final int HINT = 1;
	/**
	 * The random suffix gives each instance its own queue tag, so two battery views register and
	 * remove separate listeners.
	 */
	private final String QUEUE_TAG = BatteryView.class.getSimpleName() + UUID.randomUUID();

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so the
	 * speech request is queued there rather than inside onReceive.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HINT) {
				CallData<String> callData = new CallData<>("电量过低,请及时充电!",true);
				QueueCallUtilFactory.getInstance().addAndStartSpeak(QUEUE_TAG, callData, 2);
			}
		}
	};

	private BroadcastReceiver mPowerConnectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// status表示电池状态
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// FULL counts as charging, so a plugged-in full battery draws green instead of white.
			mIsCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			// level表示当前电池电量多少，scale表示电池最大电量
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Integer division truncates the percentage: level 57 of 100 gives "57%", and level 7
			// of 70 gives 700 / 70, which is "10%".
			currentPower =level * 100 / scale + "%";
			//当电量过低的时候，实时提醒
			if (currentPower.equals("10%") || currentPower.equals("5%")){
				// Covers broadcasts that arrive after release has cleared the handler.
				if (handler != null){
					handler.sendEmptyMessage(HINT);
				}
			}
			// 设置当前电量占比
			setPower((float) level / scale);
		}
	};

	public BatteryView(Context context, int width, int height) {
		super(context);
		this.context = context;
		mWidth = width;
		mHeight = height;
		initView();
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initQueueCallUtilFactory() {
		QueueCallUtilFactory.getInstance().setOnQueueListener(QUEUE_TAG, this);
	}

	private void initView() {
		// 初始化正负极矩形
		mHeadRect = new RectF(0, (mHeight - mHeadHeight) / 2, mHeadWidth,
				(mHeight + mHeadHeight) / 2);
		// The body starts where the head ends and is inset by the border; with the defaults 70 by
		// 40 the head spans y 15..25 and the body spans x 6..66, y 4..36.
		mMainRect = new RectF(mHeadRect.width(), mBoder, mWidth - mBoder,
				mHeight - mBoder);
		initQueueCallUtilFactory();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		// 先绘制正负级
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRect(mHeadRect, paint);

		// 画边框
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(mBoder);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(mMainRect, mRadius, mRadius, paint);

		paint = new Paint();
		// 在设置颜色，电池处于充电状态时为绿色
		if (mIsCharging) {
			paint.setColor(Color.GREEN);
		} else if (mPower < 0.1) {
			// 处于未充电状态时，电量少于10%时显示为红色
			paint.setColor(Color.RED);
		} else {
			// 否则为白色
			paint.setColor(Color.WHITE);
		}

		// The fill grows leftward from the right inner edge, leaving the empty part next to the
		// head: at 0.5 the width is 0.5 * (60 - 10) = 25, with right 61 and left 36.
		int width = (int) (mPower * (mMainRect.width() - mMargin * 2));
		int left = (int) (mMainRect.right - mMargin - width);
		int right = (int) (mMainRect.right - mMargin);
		int top = (int) (mMainRect.top + mMargin);
		int bottom = (int) (mMainRect.bottom - mMargin);

		// 绘制电量
		Rect r = new Rect(left, top, right, bottom);
		canvas.drawRect(r, paint);

		//绘制电量百分比
		Paint paint1 = new Paint();
		paint1.setTypeface(Typeface.DEFAULT_BOLD);
		paint1.setAntiAlias(true);
		paint1.setTextSize(fontSize);
		paint1.setColor(Color.BLACK);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		// The baseline sits fontMetrics.bottom above the lower edge of a fontHeight-tall box
		// centred in mHeight.
		float textBaseY = mHeight - (mHeight - fontHeight) / 2 - fontMetrics.bottom;
		int textWith = (int) paint1.measureText(currentPower);

		// Centres the text, shifted right by half the head width; with width 70, head 6 and text
		// 30 wide, x = 35 - 15 + 3 = 23.
		canvas.drawText(currentPower, mWidth / 2 - textWith / 2 + mHeadWidth / 2, textBaseY, paint1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always reports the fixed mWidth by mHeight and ignores the parent's measure specs.
		setMeasuredDimension(mWidth, mHeight);
	}

	private void setPower(float power) {
		mPower = power;
		// 重新绘制
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		// The battery broadcast is sticky, so registering delivers the last battery state at once
		// and the icon fills in on attach.
		getContext().registerReceiver(mPowerConnectionReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Paired with the registration on attach, so the view gets no updates while detached.
		getContext().unregisterReceiver(mPowerConnectionReceiver);
		super.onDetachedFromWindow();
	}

	/**
	 * The queue callbacks do nothing; the view only needs a listener registered under its tag.
	 */
	@Override
	public void onBefore(String funcName, boolean isStart) {

	}

	@Override
	public void onAfter(CallData<String> current, CallData<String> next) {

	}

	@Override
	public void onAllDone() {

	}

	@Override
	public String tranString(String funcName) {
		return funcName;
	}

	/**
	 * Clears pending warning messages and drops the handler, so later low readings still redraw
	 * the icon but queue no speech.
	 */
	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		QueueCallUtilFactory.getInstance().removeOnQueueListener(QUEUE_TAG);
	}
}
