// Stand-in for the UnionPay payment control (com.unionpay, a jar download), which Maven Central
// does not serve. A billing service is not rebuilt: startPay answers unpaid. Like the real control
// it reports back through the activity's onActivityResult (request code 10) with the extra
// "pay_result", here "cancel". Only a test's own call to setResultForTest can choose another
// answer, for the next payment only.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    private static String nextResult;

    /** For tests: the pay_result the next startPay reports ("success", "fail" or "cancel"). */
    public static void setResultForTest(String payResult) {
        nextResult = payResult;
    }

    /** Returns 0 (control found) and reports the result to the activity. */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        final String result = nextResult != null ? nextResult : "cancel";
        nextResult = null;
        if (!(context instanceof Activity)) {
            return -1;
        }
        final Activity activity = (Activity) context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", result);
                deliverResult(activity, data);
            }
        });
        return 0;
    }

    /** There is no control to install. */
    public static void installUPPayPlugin(Context context) {
    }

    private static void deliverResult(Activity activity, Intent data) {
        for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
