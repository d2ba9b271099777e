/*
 * Static helpers used across the app. They build a centred custom toast from a layout, check email
 * and phone strings with regular expressions, and query connectivity, external storage and whether
 * this app's process is in front. They also count decimal digits, set text colours across platform
 * levels, throttle repeated clicks and read a stream into a string. The only mutable shared state
 * is held in static fields: the last toast built and the time of the last accepted click.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.g;
import com.ixletia.R;
import com.ixletia.app.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

	/**
	 * Holds the toast built by the most recent showToast call; each call replaces it.
	 */
	static Toast toast;

	@SuppressLint("InflateParams")
	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getApplicationContext().getResources()
				.getString(resId), duration);
	}

	@SuppressLint("InflateParams")
	public static void showToast(Context context, String matter, int duration) {
		if (context == null) {
			return;
		}


		// Inflation and the toast both use the application context, so the toast does not hold on
		// to the context that was passed in.
		LayoutInflater inflater = LayoutInflater
				.from(context.getApplicationContext());
		View view = inflater.inflate(R.layout.toast_popup_layout, null, false);

		toast = new Toast(context.getApplicationContext());

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(view);

		// The text view is looked up inside the inflated layout, so that layout must contain
		// txt_toast_popup_info or setText below throws.
		TextView text = (TextView) toast.getView().findViewById(
				R.id.txt_toast_popup_info);


		text.setText(matter);
		toast.setDuration(duration);

		g.a(view);
		g.a(Gravity.CENTER, 0, 0);
		g.a().setDuration(duration);
		g.a(matter);
	}

	public static boolean isSdCardMounted() {
		String sdStateString = Environment.getExternalStorageState();

		// Only the exact mounted state counts; read-only media reports a different state and gives
		// false.
		return sdStateString.equals(Environment.MEDIA_MOUNTED) ? true : false;
	}

	public static boolean isEmailValid(String email) {
		boolean flag = false;
		try {
			String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public static boolean isPhoneValid(String number) {
		boolean flag = false;
		try {
			// Matches exactly eleven digits with a leading 1 and nothing around them; null input
			// throws inside the try and gives false.
			String check = "^(1\\d{10})$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(number);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public static boolean isNetworkAvailable(Context con) {
		ConnectivityManager connectivity = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// isAvailable only reports that the network type could be used, not that it is connected,
		// so this can return true with no working connection.
		NetworkInfo wifiInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Devices without a Wi-Fi or mobile radio report no info for that type
		if (wifiInfo != null && wifiInfo.isAvailable()) {
			return true;
		} else if (mobileInfo != null && mobileInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static boolean isAppInBackground(final Context context) {
		// On Lollipop and later, a process counts as foreground only when its importance is
		// foreground, its reason code is 0 and its hidden state field reads 2. If the field lookup
		// fails, f stays null and f.getInt throws. state then stays null, no process qualifies,
		// and the app is reported as in the background.
		if (VersionUtils.isLollipopOrLater()) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			// processState is a hidden field, read through reflection
			Field f = null;
			try {
				f = RunningAppProcessInfo.class.getDeclaredField("processState");
			} catch (Exception e) {
			}
			RunningAppProcessInfo foregroundProcess = null;
			for (RunningAppProcessInfo process : processes) {
				if (process.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.importanceReasonCode == 0) {
					Integer state = null;
					try {
						state = f.getInt(process);
					} catch (Exception e) {
					}
					if (state != null && state == 2) {
						foregroundProcess = process;
						break;
					}
				}
			}
			// The result is false only when the qualifying process has this package's name; with
			// no qualifying process it is true.
			if (foregroundProcess != null) {
				if (foregroundProcess.processName
						.equals(context.getPackageName())) {
					return false;
				}
			}
			return true;
		} else {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningAppProcessInfo> runningAppProcesses = am
					.getRunningAppProcesses();
			// Before Lollipop only the top task is requested, and the app is in front when that
			// task's top activity belongs to this package.
			List<RunningTaskInfo> runningTasks = am.getRunningTasks(1);

			if (runningTasks.isEmpty()) {
				return true;
			} else {
				ComponentName topActivity = runningTasks.get(0).topActivity;
				if (!topActivity.getPackageName().equals(
						context.getPackageName())) {
					return true;
				}
			}

			return false;
		}

	}

	/**
	 * Index i holds the largest value with i + 1 digits; the last entry covers every remaining
	 * positive int.
	 */
	final static int digitBounds[] = { 9, 99, 999, 9999, 99999, 999999,
			9999999, 99999999, 999999999, Integer.MAX_VALUE };

	public static int getDigitCount(int num) {
		if (num < 0) {
			num = Math.abs(num);
		}
		// Returns one more than the index of the first bound the absolute value does not exceed.
		// For -1000: 1000 passes 9, 99 and 999, stops at 9999 (index 3) and gives 4.
		for (int i = 0; i < digitBounds.length; i++) {
			if (num <= digitBounds[i])
				return i + 1;
		}
		return 10;
	}

	public static String getAppString(int id) {
		return BaseApplication.getInstance().getString(id);
	}

	public static boolean isWifiConnected(Context ctx) {

		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the currently active network is checked; with none active the info is null and the
		// result is false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI)
			return true;
		return false;

	}

	public static void setTextColorCompat(TextView textView, int resID) {
		if (textView == null)
			return;
		// From Marshmallow the colour is resolved against the view's theme; earlier levels use the
		// older single-argument lookup.
		if (VersionUtils.isMarshmallowOrLater()) {
			textView.setTextColor(textView.getResources().getColor(resID,
					textView.getContext().getTheme()));
		} else {
			textView.setTextColor(textView.getResources().getColor(resID));
		}
	}

	/**
	 * Time of the last click that was let through, shared by every caller in the process; it
	 * starts at 0, so the first call returns false.
	 */
	private static long lastClickTime;

	public static boolean isFastRepeatClick() {
		long time = System.currentTimeMillis();
		// A rejected click does not move the window. Clicks at 0, 600 and 1100 ms give false,
		// true, false, because 1100 is measured from the accepted click at 0.
		if (time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String readStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		// Reads with the platform default charset and appends a newline after every line, so input
		// without a trailing newline gains one and CRLF endings become LF.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(is));
		String line = null;
		try {
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is returned; the stream is closed in every
			// case, so callers cannot reuse it.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
