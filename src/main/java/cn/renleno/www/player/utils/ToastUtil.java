/*
 * Shows short toasts through one Toast that is kept and reused, changing its text instead of
 * creating a new one for each message.
 */
package cn.renleno.www.player.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
	private static Toast toast = null;
	private static String oldMsg;
	private static long oneTime = 0;
	private static long twoTime = 0;

	public static void showToast(Context context, String data) {
		if (TextUtils.isEmpty(data)) {
			return;
		}
		// The context from the first call is the one the toast keeps. oldMsg is not set here, so
		// the next call with this same text still goes through setText.
		if (toast == null) {
			toast = Toast.makeText(context, data, Toast.LENGTH_SHORT);
			toast.show();
			oneTime = SystemClock.elapsedRealtime();
		} else {
			twoTime = SystemClock.elapsedRealtime();
			if (data.equals(oldMsg)) {
				// oneTime is set only when the toast is created, so this compares against the
				// creation time.
				if (twoTime - oneTime > 0) {
					toast.show();
				}
			} else {
				oldMsg = data;
				toast.setText(data);
				toast.show();
			}
		}
	}
}
