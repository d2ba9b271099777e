/*
 * Shows and dismisses dialog fragments through one fragment manager. One loading dialog is tracked
 * in loadingDialog: each showLoading first dismisses the previous one, then shows a new one whose
 * cancel action cancels the given task. Other dialogs are found and dismissed by fragment tag, and
 * showing the share dialog also records an analytics event.
 */
package utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.a.analytics.Analytics;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.im.model.ChatMsg;
import com.ixletia.im.view.ShareDialogFragment;
import com.ixletia.remote.AsyncTask;
import com.ixletia.ui.listener.ValueTask;
import com.ixletia.ui.view.dialog.LoadingDialogFragment;

import java.util.HashMap;
import java.util.Map;

public class DialogHelper {
	protected FragmentManager fragmentManager;

	public DialogHelper(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;

	}

	LoadingDialogFragment loadingDialog;

	public void showLoading(String tag, final AsyncTask task, String msg) {
		dismissLoading();
		// A null or empty message falls back to a default loading text.
		loadingDialog = LoadingDialogFragment.newInstance(TextUtils
				.isEmpty(msg) ? "数据加载中……" : msg);
		loadingDialog.setCancelable(true);
		// Cancelling the dialog cancels the task with interruption allowed; a null task is
		// accepted and nothing is cancelled.
		loadingDialog.setCancelListener(new ValueTask<AsyncTask>(task) {
			@Override
			public void run() {
				if (task != null) {
					task.cancel(true);
				}
			}
		});
		try {
			loadingDialog.show(fragmentManager, tag);
			// Running the pending transaction now adds the dialog at once, so a dismissLoading
			// right after finds isAdded true. A failure to show, such as after the host's state
			// was saved, is only logged.
			fragmentManager.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showLoading(String tag, String msg, final Network.Cancelable task,
			boolean isCancelable) {
		dismissLoading();
		loadingDialog = LoadingDialogFragment.newInstance(TextUtils
				.isEmpty(msg) ? "数据加载中……" : msg);
		loadingDialog.setCancelable(isCancelable);
		loadingDialog.setCancelListener(new ValueTask<Network.Cancelable>(task) {
			@Override
			public void run() {
				if (task != null) {
					task.cancel();
				}
			}
		});
		try {
			loadingDialog.show(fragmentManager, tag);
			fragmentManager.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showLoading(String tag, String msg, final Network.Cancelable task) {
		showLoading(tag, msg, task, true);
	}

	public void dismissLoading() {
		// Allowing state loss keeps dismissal from throwing after the host's state has been saved.
		if (loadingDialog != null && loadingDialog.isAdded()) {
			loadingDialog.dismissAllowingStateLoss();
		}

	}

	public void dismissDialogByTag(String tag) {
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			// A fragment under the tag that is not a DialogFragment is left in place.
			if (fragment instanceof DialogFragment) {
				DialogFragment dlgFragment = (DialogFragment) fragment;
				dlgFragment.dismissAllowingStateLoss();
			}
		}
	}

	public void showShareDialog(ChatMsg.ShareMsg share) {

		dismissDialogByTag("ShareMsgDialog");
		final ShareDialogFragment shareDialog = new ShareDialogFragment();
		shareDialog.setShare(share);
		try {
			shareDialog.show(fragmentManager, "ShareMsgDialog");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The analytics event is sent even when showing the dialog failed.
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("uid", UserManager.getInstance().getUser().getUid());
		Analytics.trackEvent(BaseApplication.getInstance(), "share_click", map);
	}

}
