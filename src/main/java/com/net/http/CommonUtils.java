/*
 * Static helpers shared by the SDK: a string emptiness test, a millisecond timestamp string, a
 * unique identifier, stack-trace text, process-name lookup by pid and a permission check. None of
 * them keeps state. Most catch exceptions and return a fallback (null, false or another value)
 * instead of throwing.
 */
package com.net.http;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.UUID;

/**
 * 通用工具类
 * 
 *
 */
public class CommonUtils {

	/**
	 * Only null and "" count as empty; a whitespace string such as " " is not empty.
	 */
	public static boolean isNullOrEmpty(String s) {
		return null == s || "".equals(s);
	}

	/**
	 * 系统时间戳（长度13的数字格式）
	 * 
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getTimestampString() {
		String s = "";
		try {
			// Gives the decimal digits of the epoch milliseconds. The String.valueOf fallback
			// produces the same digits.
			s = String.format("%d", System.currentTimeMillis());
		} catch (Exception ex) {
			s = String.valueOf(System.currentTimeMillis());
		}
		return s;
	}

	/**
	 * 生成唯一ID
	 * 
	 * @return token
	 */
	public static String generateUniqueId() {
		String token = null;

		// UUID+当前时间 生成哈希
		UUID uuid = UUID.randomUUID();
		try {
			long now = System.currentTimeMillis();
			// The first choice is CryptoUtil.hash of the UUID text followed by the current
			// milliseconds, so two calls in the same millisecond still differ by UUID.
			if (null != uuid && null != uuid.toString())
				token = CryptoUtil.hash(new StringBuilder(String.valueOf(uuid.toString()))
						.append(String.valueOf(now)).toString());
		} catch (Exception exp) {
			token = null;
		}
		// 如果生成不成功则使用去掉横线的UUID
		if (isNullOrEmpty(token)) {
			uuid = UUID.randomUUID();
			try {
				if ((null != uuid) && (null != uuid.toString()))
					token = uuid.toString().replace("-", "");
				else
					token = CryptoUtil.hash(String.valueOf(System.currentTimeMillis()));
			} catch (Exception e) {
			}
		}
		return token;
	}

	/**
	 * 获取异常堆栈信息
	 * 
	 * @param throwable
	 * @return
	 */
	public static String getStackTraceString(Throwable throwable) {
		if (throwable == null) {
			return null;
		}

		try {
			Writer buffer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(buffer);
			throwable.printStackTrace(printWriter);
			// Print this and its cause to the print writer.
			Throwable curr = throwable.getCause();
			if (curr != null) {
				curr.printStackTrace(printWriter);
				curr.getCause();
			}
			String ret = buffer.toString();
			try {
				buffer.close();
			} catch (Exception ex) {
			}
			printWriter.close();
			return ret;
		} catch (Exception ex) {
		}

		return null;
	}


	public static String getProcessName(Context context, int pid) {
		try {
			// Returns null when the lookup throws (for example a null context), when the list is
			// null, or when no running process has the given pid.
			ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
			List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
			if (runningApps == null) {
				return null;
			}
			for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
				if (procInfo.pid == pid) {
					return procInfo.processName;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/***
	 * 检查某项权限是否获得
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean hasPermission(Context context, String permission) {
		try {
			// Returns true only when the context is non-null and the package manager reports
			// PERMISSION_GRANTED for this app's own package. Any exception gives false.
			if(context != null && context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED)
				return true;
		} catch (Exception ex) {
			return false;
		}
		return false;
	}
}
