package cn.renleno.www.player.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

import cn.renleno.www.models.base.programdata.ItemData;
import cn.renleno.www.player.components.player.ProgramPlayer;
import cn.renleno.www.player.global.Element;
import cn.renleno.www.player.helper.hospital.EvaluatorHelper;

/**
 * Helpers of the government components: window flags of their dialogs, the evaluation server
 * settings, element items and pictures, the take-ticket periods.
 */
public class BaseUtils {

	/** Display rotation (Surface.ROTATION_*) saved when the recorder starts. */
	private static int rotation;

	public static void SaveRotation(int displayRotation) {
		rotation = displayRotation;
	}

	public static int getRotation() {
		return rotation;
	}

	/**
	 * Makes the window unfocusable, so showing it does not bring back the navigation bar.
	 * Call before show(), then clearFocusNotAle after it.
	 */
	public static void focusNotAle(Window window) {
		if (window != null) {
			window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	public static void clearFocusNotAle(Window window) {
		if (window != null) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Hides the navigation and status bars; they come back only for a swipe, and go again.
	 */
	public static void hideNavigationBar(Window window) {
		if (window == null) {
			return;
		}
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * Address of the evaluation/queue server, as EvaluatorHelper keeps it.
	 */
	public static String getDownloadServer(Context context) {
		return EvaluatorHelper.getDownloadServer(context);
	}

	/**
	 * Whether a teller is logged in at this window ("evaluate" preferences).
	 */
	public static boolean getIsLogin(SharedPreferences preferences) {
		return EvaluatorHelper.getIsLogin(preferences);
	}

	/**
	 * The element's item whose "state" equals stateValue (case aside), null when there is none.
	 */
	public static ItemData findItemData(String stateValue, Element element) {
		List<ItemData> items = element.getElementData().getItems();
		if (items == null) {
			return null;
		}
		for (ItemData item : items) {
			String state = item.get("state");
			if (state != null && state.equalsIgnoreCase(stateValue)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The ProgramPlayer that holds view, searched up the parent chain; null when there is none.
	 */
	public static Object findProgramPlayerByView(View view) {
		View current = view;
		while (current != null) {
			if (current instanceof ProgramPlayer) {
				return current;
			}
			ViewParent parent = current.getParent();
			current = parent instanceof View ? (View) parent : null;
		}
		return null;
	}

	/**
	 * Shows the picture the element names under key: an http URL is loaded from the network,
	 * anything else is a file below the program folder. A missing value or file leaves the view
	 * as it is.
	 */
	public static void setImageViewSrc(String key, Element element, Context context, ImageView imageView) {
		String src = element.getElementData().get(key);
		if (TextUtils.isEmpty(src)) {
			return;
		}
		if (src.toLowerCase().startsWith("http")) {
			Picasso.get().load(StringUtil.encodeUrl(src)).into(imageView);
			return;
		}
		File file = new File(element.getDataProvider().getFilePrefix() + src);
		if (file.exists()) {
			Picasso.get().load(file).into(imageView);
		}
	}

	/**
	 * Whether a ticket may be taken now. Each item is a period with "startTime" and "endTime"
	 * ("HH:mm", both today); without periods tickets may always be taken.
	 */
	public static boolean isTakeTicketTime(List<ItemData> periods) {
		if (periods == null || periods.isEmpty()) {
			return true;
		}
		Calendar now = Calendar.getInstance();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		for (ItemData period : periods) {
			int start = toMinutes(period.get("startTime"));
			int end = toMinutes(period.get("endTime"));
			if (start >= 0 && end >= 0 && minutes >= start && minutes <= end) {
				return true;
			}
		}
		return false;
	}

	/** "HH:mm" as minutes of the day, -1 when malformed. */
	private static int toMinutes(String time) {
		if (TextUtils.isEmpty(time)) {
			return -1;
		}
		String[] parts = time.trim().split(":");
		try {
			return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * A text frame for the evaluator, in the GB2312 bytes the evaluators read.
	 */
	public static byte[] pack(String data) {
		if (data == null) {
			return new byte[0];
		}
		try {
			return data.getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			return data.getBytes();
		}
	}

	/**
	 * Blinks the text count times, switching its colour to blinkColor while it blinks and back
	 * to normalColor at the end. The caller starts the returned animation.
	 */
	public static Animation setItemAnimation(final TextView textView, int count, final int normalColor, final int blinkColor) {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
		animation.setDuration(500);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Math.max(0, count * 2 - 1));
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
				textView.setTextColor(blinkColor);
			}

			@Override
			public void onAnimationEnd(Animation a) {
				textView.setTextColor(normalColor);
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}
		});
		return animation;
	}

	/**
	 * Decodes a Base64 picture; null when it holds none.
	 */
	public static Bitmap stringToBitmap(String string) {
		return BitmapUtil.stringToBitmap(string);
	}
}
