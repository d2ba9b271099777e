/*
 * Posts a record that a user viewed an article at a given time and reports the outcome to a
 * subclass through onUploadResult. uploadRecord checks its input and cancels any upload still
 * running from the same instance. It then sends a POST whose JSON body holds user, article and
 * time. The server reply or network error becomes a success flag plus a message string.
 */
package com.ixletia.ui.view.dataRequest;

import android.text.TextUtils;

import com.ixletia.R;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.remote.UrlDeclaredJsonEntity;

import utils.CommonUtil;

import org.json.JSONObject;

public interface ArticleRecordUploads {
	/**
	 * 上传文章浏览记录的类
	 */

	public abstract class ArticleRecordUploader {
		protected final String uploadTag = "http_group_upload_point";
		/**
		 * Holds the latest request from this instance so the next uploadRecord call can cancel it.
		 */
		protected Network.Cancelable cancelable;

		/**
		 * 发起上传浏览记录
		 */
		public void uploadRecord(final String requestName,
				final String articleName, final long visitTime) {

			// An empty name or a time of zero or less returns at once, with no request and no
			// onUploadResult call.
			if (TextUtils.isEmpty(requestName)
					|| TextUtils.isEmpty(articleName)
					|| visitTime <= 0) {
				return;
			}
			if (cancelable != null && !cancelable.isCanceled()) {
				cancelable.cancel();
			}
			JSONObject requestObject = null;

			try {
				requestObject = new JSONObject();
				requestObject.put("user", requestName);
				requestObject.put("article", articleName);
				requestObject.put("time", visitTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final JSONObject finalJObject = requestObject;

			UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
				JSONObject jsonObject = finalJObject;

				@Override
				protected int method() {
					return HttpMethod.POST;
				}

				@Override
				public boolean isJsonObject() {
					return true;
				}

				@Override
				public String host() {
					return "upload_article_record_url";
				}
			};
			cancelable = Network.getInstance().connect(entity,
					new NetworkListener.JsonListener() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							String message = jsonObject.optString("message");
							try {
								int code = jsonObject.optInt("code", -1);
								// A reply without a code defaults to -1 and counts as failure. An
								// empty server message is replaced by the localized success or
								// failure text.
								if (code == 0) {
									if (TextUtils.isEmpty(message)) {
										message = CommonUtil
												.getAppString(R.string.main_net_success);
									}
									onUploadResult(true, message);
								} else {
									if (TextUtils.isEmpty(message)) {
										message = CommonUtil
												.getAppString(R.string.main_net_fail);
									}
									onUploadResult(false, message);
								}
							} catch (Exception e) {
								e.printStackTrace();
								onUploadResult(false, e.getMessage());
							}

						}

						@Override
						public void onError(NetworkError netError) {
							// Server errors, timeouts and every other NetworkError each map to
							// their own localized failure message.
							if (netError instanceof NetworkServerError) {
								onUploadResult(false, CommonUtil
										.getAppString(R.string.main_net_server_err));
							} else if (netError instanceof NetworkTimeoutError) {
								onUploadResult(false,
										CommonUtil
												.getAppString(R.string.main_net_timeout));
							} else {
								onUploadResult(false, CommonUtil
										.getAppString(R.string.main_net_connect_err));
							}
						}
					});

		}

		/**
		 * Called from the network callbacks with the outcome of a sent request; rejected input
		 * never reaches it.
		 */
		protected abstract void onUploadResult(boolean isSuccess, String message);
	}

}
