/*
 * Screen and app-state helpers. captureScreenshot copies the decor view's drawing cache and crops
 * off the status bar using getStatusBarHeight; encodeBitmapBase64 turns a bitmap into PNG Base64
 * text; md5 gives a lowercase hex digest. The background and keyguard checks are what
 * ShakeDetector consults before it signals a shake.
 */
package com.net.http;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * @description 提供操作屏幕等相关工具类 
 */
public class ScreenUtils {
	
	/**
	 * 屏幕截屏
	 * 
	 * @param act 截屏 Activity
	 * @return bitmap 截屏图片
	 */
	public static Bitmap captureScreenshot(Activity act) {
		// Stays null when the decor view is smaller than the display, so the method then returns
		// null.
		Bitmap screenshot = null;
		
		if (act == null) {
			return null;
		}
		// 获取根视图
		View rootView = act.getWindow().getDecorView();
		
		// 开启视图的绘图缓存
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache();
		
		// 判断视图缓存是否获取
		if (rootView.getDrawingCache() == null) {
			return null;
		}
		
		// 获取根视图缓存
		Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
		rootView.setDrawingCacheEnabled(false);
		
		// 获取内容区域高度
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		// 获取系统状态栏高度
		int statusBarHeight = getStatusBarHeight(act);
		
		if (bitmap == null) {
			return null;
		}
		
		// Crops only when the cached bitmap covers the whole display. Example: display 1080x1920
		// with a 72-pixel status bar keeps the region from y=72, 1080 wide and 1848 high; a y not
		// below height throws, is caught, and leaves null.
		if (width <= bitmap.getWidth() && height <= bitmap.getHeight()) {
			int y = statusBarHeight;
			try {
				screenshot = Bitmap.createBitmap(bitmap, 0, y, width, height - y);
				// The drawing cache is only destroyed on the crop path.
				rootView.destroyDrawingCache();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		// 未裁剪时 createBitmap 可能直接返回原图，此时不能回收
		if (screenshot != bitmap) {
			bitmap.recycle();
		}
		
		return screenshot;
	}
	
	/**
	 * 获取状态栏高度
	 * 
	 * @param act
	 * @return 状态栏高度
	 */
	public static int getStatusBarHeight(Activity act) {
		int statusBarHeight = 0;
		try {
			// Compares the whole flags word for equality, so height is 0 only when FLAG_FULLSCREEN
			// is the sole flag; otherwise the visible frame's top is used.
			if (act.getWindow().getAttributes().flags == LayoutParams.FLAG_FULLSCREEN) {
				// 全屏
				statusBarHeight = 0;
			} else {
				// 非全屏
				Rect frame = new Rect();
				View view = act.getWindow().getDecorView();
				if (view == null) {
					return statusBarHeight;
				}
				// The top of the visible display frame is taken as the status bar height, 0 when
				// the frame starts at the screen top.
				view.getWindowVisibleDisplayFrame(frame);
				// 状态栏高度
				statusBarHeight = frame.top;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
	
	/**
	 * Base64编码
	 * 
	 * @param bitmap
	 * @return 编码后字符串
	 */
	public static String encodeBitmapBase64(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 50 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		byte[] screenshotBytes = baos.toByteArray();
		// DEFAULT inserts line breaks, unlike the NO_WRAP encoding FileStore uses.
		return Base64.encodeToString(screenshotBytes, Base64.DEFAULT);
	}
	
	
	/**
	 * MD5 编码
	 * 
	 * @param str
	 * @return MD5 编码后字符串
	 */
	public static String md5(String str) {
		final MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			final byte[] strBts = md5.digest(str.getBytes("UTF-8"));
			// Two hex characters per byte: MD5's 16 bytes give 32 characters.
			StringBuilder ret = new StringBuilder(strBts.length << 1);
			for (byte b : strBts) {
				int bi = b & 0xff;
				// Pads single-digit values, so byte 0x0a becomes "0a" rather than "a".
				if (bi < 16) {
					ret.append('0');
				}
				ret.append(Integer.toHexString(bi));
	        }
			return ret.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
     * 判断app是否在后台
     *
     * @param context
     * @return
     */  
	public static boolean isAppInBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// Only the process named exactly as the package counts; no match returns false.
			if (appProcess.processName.equals(context.getPackageName())) {
				// Only IMPORTANCE_BACKGROUND gives true; any other importance gives false.
				return appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			}
		}
		return false;
	}
	
	/**
	 * 判断屏幕锁屏
	 * @param context
	 * @return
	 */
	public static boolean isKeyguardLocked(Context context){
		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
	}

	
}
