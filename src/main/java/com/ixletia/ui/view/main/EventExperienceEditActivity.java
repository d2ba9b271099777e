/*
 * Edits the title and content of a reading note. It creates a new note when the intent carries no
 * experience and updates the existing one otherwise. lengthWatcher caps the content at maxLength
 * while the user types. Saving sends an add or update request, stores the returned record locally,
 * and opens the detail page with it. Back and cancel set result code 11005 and go back, and
 * onDestroy cancels a pending commit and dismisses open dialogs.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.VolleyManager;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.EventExperience;
import com.ixletia.db.helper.ExperienceOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.Experience;
import greendao.robot.User;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;

/**   
 * @Description: 心得编辑页面
 *    
 */ 
public class EventExperienceEditActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tag under which requestTracker shows the loading indicator for commitRequest.
	 */
	final String commitTag = "request_reading_commit";
	final String submitContentTag = "http_tag_submission_content";
	// 返回
	ImageView backIcon; 
	// 标题
	TextView titleView;
	
	//标题
	EditText titleEdit;
	// 内容
	EditText contentEdit; 
	// 保存
	LinearLayout commitOkLayout; 
	// 取消
	LinearLayout commitCancelLayout;

	/**
	 * Created in loadIntentData and passed the commit handle when loading is shown; it is
	 * dismissed in both callbacks and in onDestroy.
	 */
	DialogHelper requestTracker;
	Network.Cancelable commitRequest;
	private ExperienceOpenHelper dbHelper; // 心得数据库操作接口

	private Experience experience = null;
	EventExperience eventExperience;
	MessageDialogFragment maxLengthDialog;
	MessageDialogFragment noContentDialog;//保存空内容提示框
	/**
	 * Content cap in characters as counted by Editable.length(); lengthWatcher enforces it.
	 */
	final int maxLength = 500;
	
    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置要显示的视图		
		setContentView(R.layout.page_experience_edit);
		// 加载intent传入数据
		loadIntentData();
		// 初始化布局
		initViews();
	}	
    
	private void loadIntentData() {
		requestTracker = new DialogHelper(getSupportFragmentManager());
		experience = (Experience) getIntent().getSerializableExtra("EXTRA_EXPERIENCE_DATA");
		eventExperience = (EventExperience) getIntent().getSerializableExtra("tag_extra_experience");
	}	
	
	private ExperienceOpenHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new ExperienceOpenHelper();
		}
		return dbHelper;
	}	

	private void initViews() {
		backIcon = (ImageView) this.findViewById(R.id.iv_left);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		titleEdit = (EditText) findViewById(R.id.et_experience_title);
		contentEdit = (EditText) findViewById(R.id.et_experience_content);
		// Registered before the fields are filled, so stored content longer than maxLength is cut,
		// and the dialog shown, as soon as it loads.
		contentEdit.addTextChangedListener(lengthWatcher);

		commitOkLayout = (LinearLayout) findViewById(R.id.ll_commit_ok);
		commitCancelLayout = (LinearLayout) findViewById(R.id.ll_commit_cancle);

		// 设置标题
		titleView.setText(this.getString(R.string.main_menu_study_experience));


		backIcon.setOnClickListener(this);
		commitOkLayout.setOnClickListener(this);
		commitCancelLayout.setOnClickListener(this);

		if (experience != null) {
			titleEdit.setText(experience.getTitle());
			contentEdit.setText(experience.getContent());
		} else {
			titleEdit.setText("");
			contentEdit.setText("");
		}
	}	  

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_left:
				exitWithResult();
				break;
			case R.id.ll_commit_ok:
				// Both fields must be non-empty; if either is empty, the same no-content dialog is
				// shown.
				if (!TextUtils.isEmpty(titleEdit.getText().toString()) && !TextUtils.isEmpty(contentEdit.getText().toString())) {
					commitExperience();
				} else if (TextUtils.isEmpty(titleEdit.getText().toString())) {
					showNoContentDialog();
				} else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
					showNoContentDialog();				
				}
				break;
			case R.id.ll_commit_cancle:
				exitWithResult();
				break;
		}

	}
	
	/**
	 * Replaces any existing "tag_submission_no_content" dialog; both buttons only dismiss it.
	 */
	private void showNoContentDialog() {
		noContentDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_submission_no_content");
		if (noContentDialog != null) {
			noContentDialog.dismissAllowingStateLoss();
		}
		noContentDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_submission_tip_no_content),
				 "", getString(R.string.main_dlg_confirm), true);
		noContentDialog.setButtonListener(new ConfirmDialogListener() {
			
			@Override
			public void onPositive(DialogFragment fragment) {
				fragment.dismissAllowingStateLoss();
			}
			
			@Override
			public void onNegative(DialogFragment fragment) {
				fragment.dismissAllowingStateLoss();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		noContentDialog.show(getSupportFragmentManager(), "tag_submission_no_content");
	}	

	/**
	 * Cancels any pending commit, then returns without feedback unless a user with a non-empty uid
	 * is logged in.
	 */
	private void commitExperience() {
		if (commitRequest != null && !commitRequest.isCanceled()) {
			commitRequest.cancel();
		}
		final User loginUser = UserManager.getInstance().getUser();
		if (loginUser == null || (TextUtils.isEmpty(loginUser.getUid()))) {
			return;
		}
		try {	
			UrlDeclaredJsonEntity urlDeclaredJsonEntity = null;
			// A null experience means a new note, sent to "add_reading_url". Otherwise
			// "update_reading_url" is used, with the existing id added as reading.
			if (experience == null) {
				urlDeclaredJsonEntity = new UrlDeclaredJsonEntity() {
					@Override
					public String host() {
						return "add_reading_url";
					}
					String user = loginUser.getUid();
					// The field values are read from the edit boxes when the entity is created,
					// not when the response arrives.
					String title = titleEdit.getText().toString();
					String content = contentEdit.getText().toString();
				};
			} else {
				urlDeclaredJsonEntity = new UrlDeclaredJsonEntity() {
					@Override
					public String host() {
						return "update_reading_url";
					}
					String user = loginUser.getUid();
					String title = titleEdit.getText().toString();
					String content = contentEdit.getText().toString();
					String reading = experience.getId();
				};
			}
			commitRequest = Network.getInstance().connect(urlDeclaredJsonEntity, new NetworkListener.JsonListener() {
				@Override
				public void onSuccess(JSONObject response) {	
					requestTracker.dismissLoading();
					try {
						String message = response.optString("message");
						int errorInt = response.optInt("code", -1);
						if (errorInt == 0) {
							
							// If "data" is absent, optString returns an empty string, which Gson
							// parses to null, so the else branch shows the operation-exception
							// toast.
							Experience dbExperience = VolleyManager.sGson.fromJson(response.optString("data"), Experience.class);
							if (dbExperience != null) {
								message = TextUtils.isEmpty(message) ? getString(R.string.main_net_success) : message;
								CommonUtil.showToast(EventExperienceEditActivity.this, message, 1000);			
								// Stored locally before moving on; experience is also replaced, so
								// a further save from this page would send an update for the
								// returned id.
								getDbHelper().insertOrReplace(dbExperience);
								experience = dbExperience;
								
								Intent intent = new Intent();
								intent.setClass(EventExperienceEditActivity.this, EventExperienceDetailActivity.class);
								intent.putExtra("EXTRA_EXPERIENCE_DATA", dbExperience);
								intent.putExtra("tag_extra_experience", eventExperience);
								
								// Opens the detail page with the saved record. This activity is
								// not finished, and no result is set on this path.
								startActivity(intent);									
							} else {
								CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
							}
						} else {
							message = TextUtils.isEmpty(message) ? getString(R.string.main_net_fail) : message;
							CommonUtil.showToast(EventExperienceEditActivity.this, message, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
					}
				}									
				@Override
				public void onError(NetworkError networkError) {	
					requestTracker.dismissLoading();
					// 处理错误
					if (networkError instanceof NetworkServerError) {
						CommonUtil.showToast(getActivity(), getString(R.string.main_net_server_err), 1000);
					} else if (networkError instanceof NetworkTimeoutError) {
						CommonUtil.showToast(getActivity(), getString(R.string.main_net_timeout), 1000);
					} else {
						CommonUtil.showToast(getActivity(), getString(R.string.main_net_connect_err), 1000);
					}
				}
			});
			
			requestTracker.showLoading(commitTag, null, commitRequest);
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the loading indicator, cancels a commit still pending, and dismisses both message
		// dialogs, allowing state loss.
		requestTracker.dismissLoading();
		if (commitRequest != null && !commitRequest.isCanceled()) {
			commitRequest.cancel();
		}
		if(noContentDialog != null) {
			noContentDialog.dismissAllowingStateLoss();
		}
		if(maxLengthDialog != null) {
			maxLengthDialog.dismissAllowingStateLoss();
		}
		
	}
	
	/**
	 * Sets result code 11005 with an empty intent, then leaves through onBackPressed.
	 */
	public void exitWithResult() {
		setResult(11005, new Intent());
		onBackPressed();
	}
	
	/**
	 * Example: pasting 10 characters into 495 gives 505, which is over 500, so the text is cut to
	 * its first 500 characters, the cursor at 505 is clamped to 500, and the dialog is shown. The
	 * setText call fires onTextChanged again with length 500, which is not over the cap, so the
	 * recursion stops.
	 */
	TextWatcher lengthWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Editable editable = contentEdit.getText();
			int len = editable.length();
			if (len > maxLength) {
				int selEndIndex = Selection.getSelectionEnd(editable);
				String text = editable.toString();

				// 截取新字符串
				String newStr = text.substring(0, maxLength);
				contentEdit.setText(newStr);
				editable = contentEdit.getText();

				// 新字符串的长度
				int newLen = editable.length();
				// 旧光标位置超过字符串长度
				if (selEndIndex > newLen) {
					selEndIndex = editable.length();
				}
				// 设置新光标所在的位置
				Selection.setSelection(editable, selEndIndex);

				showMaxLengthDialog();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Replaces any existing "tag_max_length_edit" dialog. Its buttons dismiss it through the
	 * field, and onDestroy dismisses it if it is still set.
	 */
	public void showMaxLengthDialog() {
		maxLengthDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_max_length_edit");
		if (maxLengthDialog != null) {
			maxLengthDialog.dismissAllowingStateLoss();
		}
		maxLengthDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_dlg_experience_max_length),
				 "", getString(R.string.main_dlg_confirm), true);
		maxLengthDialog.setButtonListener(new ConfirmDialogListener() {
			
			@Override
			public void onPositive(DialogFragment fragment) {
				maxLengthDialog.dismissAllowingStateLoss();
			}
			
			@Override
			public void onNegative(DialogFragment fragment) {
				maxLengthDialog.dismissAllowingStateLoss();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		maxLengthDialog.show(getSupportFragmentManager(), "tag_max_length_edit");
	}		

}
