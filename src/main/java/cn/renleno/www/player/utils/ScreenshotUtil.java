/*
 * Captures the screen by starting a root shell from the first existing entry of CommandUtils.cmds,
 * having it cat the framebuffer device, and packing the raw bytes into an opaque ARGB_8888 bitmap
 * sized from the default display's metrics. getScreenshot returns null if any step throws.
 * getScreenShotMethod separately reports the capture method declared by the first board that has a
 * receiver.
 */
package cn.renleno.www.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.renleno.www.player.services.board.core.BaseBoard;
import cn.renleno.www.serialization.CommandUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 实现截屏
 */
public class ScreenshotUtil {
	private static final String DEVICE_NAME = "/dev/graphics/fb0";
	public static Bitmap getScreenshot(Context context) {
		Bitmap bitmap = null;
		Process process = null;
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		WindowManager mWinManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = mWinManager.getDefaultDisplay();
		display.getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		int pixelformat = display.getPixelFormat();
		PixelFormat pixelFormatInfo = new PixelFormat();
		PixelFormat.getPixelFormatInfo(pixelformat, pixelFormatInfo);
		int deepth = pixelFormatInfo.bytesPerPixel;
		// This is the expected framebuffer size: 1920 x 1080 at 4 bytes per pixel is 8,294,400
		// bytes. readFully below blocks until exactly this many bytes arrive.
		byte[] piex = new byte[height * width * deepth];
		try {
			File deviceFile = new File(DEVICE_NAME);
			String[] cmds = CommandUtils.cmds;
			// 使用第一个存在且能启动的su命令
			for (String syscmd : cmds) {
				File sufile = new File(syscmd);
				if (!sufile.exists()) {
					continue;
				}
				try {
					process = Runtime.getRuntime().exec(syscmd);
					break;
				} catch (Exception e) {
				}
			}
			// If no listed command exists or every exec failed, process is still null here, and
			// the NullPointerException sends control to the catch, which leads to a null result.
			String head = "cat " + deviceFile.getAbsolutePath()
					+ "\n";
			process.getOutputStream().write(head.getBytes());
			inputStream = process.getInputStream();
			dataInputStream = new DataInputStream(inputStream);
			// Throws EOFException if the stream ends before the buffer is full, which also leads
			// to a null result.
			dataInputStream.readFully(piex);
			int[] colors = new int[width * height];
			int m = 0;
			for (int i = 0; i < piex.length; i += deepth) {
				// 每个像素只取前三个字节
				int r = (piex[i] & 0xff);
				int g = (piex[i + 1] & 0xff);
				int b = (piex[i + 2] & 0xff);
				// The first byte ends up in the lowest 8 bits and the third in bits 16-23, and
				// alpha is forced to 255: bytes 0x10, 0x20, 0x30 become 0xFF302010.
				int color = (b << 16) | (g << 8) | r;
				color = 255 << 24 | color;
				colors[m] = color;
				m++;
			}
			bitmap = Bitmap.createBitmap(colors, width, height,
					Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleanup runs on success and failure alike; destroy ends the root shell, which was
			// sent no exit command.
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (Exception e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			if (process != null) {
				try {
					process.destroy();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}
	/**
	 * 
	 * @param context
	 * @return 第一个带接收器的主板的截屏方式,没有则为0
	 */
	public static int getScreenShotMethod(Context context) {
		BaseBoard board;
		int result = 0;
		// Boards are checked in BOARDS order and the first one with a receiver decides the result;
		// if none has a receiver, 0 is returned.
		for (String boardname : BaseBoard.BOARDS) {
			board = BaseBoard.getInstance(boardname);
			if (!board.isBoardWithReceiver()) {
				continue;
			}
			result = board.getScreenShotMethod();
			break;
		}
		return result;
	}
	
}
