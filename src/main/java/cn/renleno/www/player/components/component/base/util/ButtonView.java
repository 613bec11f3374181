/*
 * Shows a button that is labelled and styled from an element's data and launches another installed
 * app by its package name. setElement reads the label, package name, background image path and
 * auto-run flag, and play then applies text and background and posts a delayed message. When that
 * message is handled two seconds later, the click listener is attached, and with auto-run set the
 * app is launched at once. A launch raises isClickToOpen for ten seconds from a background thread.
 * release broadcasts the package name and drops pending messages.
 */
package cn.renleno.www.player.components.component.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.models.util.ModelsLogWriter;
import cn.renleno.www.player.global.DataProvider;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.global.PlayerLogWriter;
import cn.renleno.www.player.services.board.Lango351Board;
import cn.renleno.www.player.services.board.core.BaseBoard;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ButtonView extends Button {

	private Context context;
	private Element element;
	private Drawable up_sd;
	private String contentname = "";// 内容名
	private String url = "";// URL
	private final String RUN_APK = "cn.renleno.www.player.receiver.RunApk1Receiver";
	private String runApkname = "";// 要运行的APK名
	private String buttonName = "";// 按钮名字
	private boolean isAutoRun = false;
	private String packageName = "cn.renleno.www.player";
	/**
	 * Outside boards that pass the receiver check, only the first play posts the delayed message,
	 * so the listener is attached once.
	 */
	private boolean isFirst = true;
	/**
	 * Set true just before the launch and cleared ten seconds later by a background thread.
	 */
	public AtomicBoolean isClickToOpen = new AtomicBoolean(false);

	private static final int FAILURE = 0;
	private static final int SUCCEED = 1;

	/**
	 * The callback ignores msg.what, so any message attaches the listener and may auto-run;
	 * returning false lets the Handler's own handleMessage run too.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					runThirdApp();
				}
			});
			if (isAutoRun) {
				runThirdApp();
			}
			return false;
		}
	});

	/**
	 * Every constructor assigns context, which runThirdApp, checkPackage and release all use.
	 */
	public ButtonView(Context context) {
		super(context);
		this.context = context;
	}

	public ButtonView(Context context, AttributeSet attrs) {
		// Passing 0 as the style attribute means Button's default button style is not applied,
		// unlike Button's own two-argument constructor.
		super(context, attrs, 0);
		this.context = context;
	}

	public ButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Must run before play, since initData fills the fields play reads; otherwise play uses the
	 * empty defaults.
	 */
	public void setElement(Element element) {
		this.element = element;
		initData();
	}

	private void initData() {
		try {
			buttonName = element.getElementData().get("buttonName");
		} catch (Exception e) {
			buttonName = "";
		}
		try {
			// A missing entry makes contentname null, and play then shows the package name
			// instead.
			contentname = element.getElementData().get("contentname");
		} catch (Exception e) {

		}
		// Replaced only when non-empty, so a value from an earlier element survives an element
		// without one.
		if (!TextUtils.isEmpty(element.getElementData().get("packagename"))) {
			runApkname = element.getElementData().get("packagename");
		}
		try {
			String prefix = element.getDataProvider().getFilePrefix();
			// With no "up" item, findItemData returns null and the get throws; the catch leaves
			// url unchanged.
			url = prefix + findItemData("up").get("src");
		} catch (Exception e) {
		}
		try {
			// parseBoolean gives false for null or any text other than "true" in any case, so
			// missing data means no auto-run.
			isAutoRun = Boolean.parseBoolean(element.getElementData().get("isAutoRun"));
		} catch (Exception e) {
			ModelsLogWriter.getLogWriter().log(e);
		}
	}

	/**
	 * Returns the first item whose "state" matches ignoring case, so "UP" matches "up"; returns
	 * null when there are no items or no match.
	 */
	public ItemData findItemData(String state_v) {
		List<ItemData> items = element.getElementData().getItems();
		if (items == null)
			return null;

		for (int i = 0; i < items.size(); i++) {
			ItemData item = items.get(i);
			String state = item.get("state");
			if (state != null && state.equalsIgnoreCase(state_v))
				return item;
		}
		return null;
	}

	public void play() {
		setTextColor(Color.BLACK);
		if (contentname!=null){
			setText(contentname);
		}else{
			setText(runApkname);
		}
		// Sets the drawn default first, so up_sd keeps it when url is empty or decoding throws.
		setDefaultBackgroud();
		if (url != null && !url.equals("")) {

			try {
				Bitmap bmp = BitmapFactory.decodeFile(url);
				up_sd = new BitmapDrawable(bmp);
			} catch (Throwable th) {

			}
		}
		setBackground(up_sd);
		// On boards that pass this check, every play posts a new message, so the listener is
		// reattached and auto-run repeats.
		if (BaseBoard.isBoardWithReceiver(Lango351Board.class)){
			handler.sendEmptyMessageDelayed(FAILURE, 2000);
		}else if (isFirst){
			handler.sendEmptyMessageDelayed(FAILURE, 2000);
			isFirst = false;
		}
	}

	public void runThirdApp() {
		if (!TextUtils.isEmpty(runApkname)) {
			if (checkPackage(runApkname)) {
				// Null for a package without a launchable activity; then nothing starts and the
				// flag is left alone.
				Intent intent = context.getPackageManager().getLaunchIntentForPackage(runApkname);
				if (intent != null){
					// Needed because startActivity runs from the view's context, which need not be
					// an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					isClickToOpen.set(true);
					context.startActivity(intent);
					if (BaseBoard.isBoardWithReceiver(Lango351Board.class)){
						DataProvider.getInstance().startTransparentActivityForTopMost();
					}
					// Each launch starts its own thread, so an earlier thread can clear the flag
					// before a later launch's ten seconds are up.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isClickToOpen.set(false);
						}
					}).start();
				}

			}else{
				// Shown only when a package name is set but the package manager does not know it;
				// an empty name does nothing.
				Toast.makeText(context, "没有找到要启动的APK程序", Toast.LENGTH_LONG).show();
			}
		}
	}

	private boolean checkPackage(String packagename) {
		if (packagename == null || "".equals(packagename))
			return false;
		try {
			// Success means the package manager knows the name; NameNotFoundException maps to
			// false.
			context.getPackageManager().getApplicationInfo(packagename, 8192);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void setDefaultBackgroud() {
		// Draws a 2-pixel light blue rounded outline, then a vertical white-to-grey gradient inset
		// by 2 pixels so the fill sits inside the border.
		up_sd = new ShapeDrawable(new Shape(){
			@Override
			public void draw(Canvas canvas, Paint paint) {
				// Guards against a null paint argument by making a fresh one.
				if (paint == null) {
					paint = new Paint();
				}
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.rgb(70, 214, 249));
				paint.setStrokeWidth(2f);
				canvas.drawRoundRect(new RectF(0f, 0f, this.getWidth(), this.getHeight()),
						5, 5, paint);

				LinearGradient lg = new LinearGradient(0, 0, 0,
						this.getHeight(), Color.WHITE, Color.rgb(210, 210, 210),
						Shader.TileMode.CLAMP);
				paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setShader(lg);
				canvas.drawRoundRect(new RectF(2f, 2f, this.getWidth() - 2f,
						this.getHeight() - 2f), 3, 3, paint);
			}
		});

	}

	public void release(){
		PlayerLogWriter.getLogWriter().log("run apk is release 2");
		try {
			if (context != null && !TextUtils.isEmpty(runApkname)){
				// Sends the package name under the "packageName" extra; nothing is sent when no
				// package name was configured.
				Intent i = new Intent("renleno.intent.action.RunApk");
				Bundle fdata = new Bundle();
				fdata.putString("packageName", runApkname);
				i.putExtras(fdata);
				context.sendBroadcast(i);
				PlayerLogWriter.getLogWriter().log("run apk is release 3");
			}
			if (handler != null){
				// Removing the pending message stops a recent play from attaching the listener or
				// auto-running after release; the catch swallows any failure in either step.
				handler.removeMessages(FAILURE);
				handler = null;
			}
		}catch (Exception e){

		}
	}
}
