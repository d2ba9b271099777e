/*
 * Shows one reading note (an experience) passed in through the intent and lets the user edit,
 * delete or submit it. loadIntentData must run before initViews, because the views are filled from
 * the loaded experience. Clicks are routed in onClick: the back icon and the back key both open
 * the experience list. Delete and submit each go through a confirmation dialog before a network
 * call. Each call's Cancelable is kept in a field, so a repeat call cancels the pending one and
 * onDestroy can cancel both.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.base.network.error.NetworkServerError;
import com.ixletia.base.network.error.NetworkTimeoutError;
import com.ixletia.bean.EventExperience;
import com.ixletia.db.helper.ExperienceOpenHelper;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.ConfirmDialogFragment;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.Experience;
import greendao.robot.User;

import org.json.JSONObject;

import utils.CommonUtil;
import utils.DialogHelper;
import utils.TimeUtil;

/**
 * @description 心得详情、提交、删除页面
 * 
 */
public class EventExperienceDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in loadIntentData; shows the loading indicator for whichever request is running, and
	 * is dismissed in every response callback and in onDestroy.
	 */
	DialogHelper dialogHelper;
	
	/**
	 * Handle for the pending delete call; deleteExperience cancels it before starting a new one,
	 * and onDestroy cancels it too.
	 */
	Network.Cancelable deleteRequest;
	/**
	 * Handle for the pending submit call, with the same cancel-before-restart and onDestroy
	 * handling as deleteRequest.
	 */
	Network.Cancelable submitRequest;
	
	
	ImageView backIcon;// 返回
	TextView timeView;// 时间文本view
	TextView submitView;//提交
	TextView titleView;// 标题
	TextView contentView;// 内容文本view
	TextView experienceTitleView;//心得标题
	
	/**
	 * Reused for each tap on the edit layout; openExperienceList and the submit callback build
	 * their own local intents instead.
	 */
	Intent intent;	
	LinearLayout deleteLayout;// 删除
	LinearLayout editLayout;// 编辑
	
	/**
	 * Kept in a field only so onDestroy can dismiss it; showDeleteDialog replaces it on each tap.
	 */
	EditDialogFragment deleteDialog;//删除确定提示框
	MessageDialogFragment noContentDialog;//提交无内容提示框
	
	ConfirmDialogFragment submitDialog;//提交确定提示框
	
	/**
	 * Created lazily by getDbHelper, which is only reached after a successful delete.
	 */
	private ExperienceOpenHelper dbHelper; // 阅读心得数据库操作借口
	
	
	//传递下来的阅读心得数据
	private Experience experience = null;
	/**
	 * Read from "tag_extra_experience". It is forwarded to every activity opened from here, and
	 * its id must be non-empty for submit to send anything.
	 */
	EventExperience eventExperience;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置要显示的视图		
		setContentView(R.layout.page_experience_detail);
		// 加载intent传入数据
		loadIntentData();
		// 初始化布局
		initViews();
	}	
	
	/**
	 * Besides reading the two extras, this creates dialogHelper, so it must run before any request
	 * is started.
	 */
	private void loadIntentData() {
		dialogHelper = new DialogHelper(getSupportFragmentManager());
		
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
		submitView = (TextView) this.findViewById(R.id.tv_right);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		experienceTitleView = (TextView) this.findViewById(R.id.tv_experience_title);
		timeView = (TextView) this.findViewById(R.id.tv_experience_time);
		contentView = (TextView) this.findViewById(R.id.tv_experience_content);
		deleteLayout = (LinearLayout) findViewById(R.id.ll_del);
		editLayout = (LinearLayout) findViewById(R.id.ll_edit);

		// 设置标题及提交按钮是否可见
		titleView.setText(this.getString(R.string.main_menu_study_experience));
		submitView.setText(this.getString(R.string.main_submission));
		submitView.setVisibility(View.VISIBLE);

		backIcon.setOnClickListener(this);
		submitView.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		// With no experience passed in, all three fields are set to empty strings, so a later
		// submit tap always leads to the no-content dialog.
		if (experience != null) {
			experienceTitleView.setText(experience.getTitle());
			contentView.setText(experience.getContent());
			timeView.setText(TimeUtil.formatDateMinute(experience.getCreateTime()));
		} else {
			experienceTitleView.setText("");
			contentView.setText("");
			timeView.setText("");
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			openExperienceList();
			break;
		case R.id.ll_del: {// 删除
			showDeleteDialog();
		}
		break;
		// The edit page gets both extras so it can decide between adding and updating;
		// onActivityResult below is empty, so its result code is never read.
		case R.id.ll_edit: {// 编辑
			// 打开编辑页面
			intent = new Intent();
			intent.putExtra("EXTRA_EXPERIENCE_DATA", experience);
			intent.putExtra("tag_extra_experience", eventExperience);
			intent.setClass(this, EventExperienceEditActivity.class);
			startActivityForResult(intent, 0);
		}

		break;
		case R.id.tv_right: {// 提交
			// Validates the text currently shown in the views, not the experience object. For
			// example, title "A" with empty content fails the first test and the title test,
			// reaches the content test, and shows the no-content dialog.
			if (!TextUtils.isEmpty(experienceTitleView.getText().toString()) && !TextUtils.isEmpty(contentView.getText().toString())) {
				showSubmitDialog(experienceTitleView.getText().toString(), contentView.getText().toString());
			} else if (TextUtils.isEmpty(experienceTitleView.getText().toString())) {
				showNoContentDialog();
			} else if (TextUtils.isEmpty(contentView.getText().toString())) {
				showNoContentDialog();				
			} 
		}

		break;
		}
	}
	
	/**
	 * Cancels any pending submit, then returns without feedback unless a user with a non-empty uid
	 * is logged in and eventExperience has a non-empty id.
	 */
	private void submitExperience(String title, String content) {
		if (submitRequest != null && !submitRequest.isCanceled()) {
			submitRequest.cancel();
		}
		final User loginUser = UserManager.getInstance().getUser();
		if (loginUser == null || (TextUtils.isEmpty(loginUser.getUid())) || TextUtils.isEmpty(eventExperience.getId())) {
			return;
		}
		try {					
			// Copied into differently named finals because the anonymous entity declares its own
			// fields called title and text, which would shadow the parameters inside it.
			final String submitTitle = title;
			final String submitContent = content;
			// The anonymous entity supplies the host key, and its fields user, experience, title
			// and text carry the values for the request.
			submitRequest = Network.getInstance().connect(new UrlDeclaredJsonEntity() {
				@Override
				public String host() {
					return "experience_submit_url";
				}

				String user = loginUser.getUid();
				String experience = eventExperience.getId();
				String title = submitTitle;
				String text = submitContent;
			}, new NetworkListener.JsonListener() {
				@Override
				public void onSuccess(JSONObject response) {					
					// Dismissed first so the loading indicator is cleared on every outcome,
					// including the exception path below.
					dialogHelper.dismissLoading();
					try {
						String message = response.optString("message");
						// A missing "code" defaults to -1 and counts as failure; only 0 is
						// success. An empty "message" falls back to a string resource in either
						// branch.
						int errorInt = response.optInt("code", -1);
						if (errorInt == 0) {
							message = TextUtils.isEmpty(message) ? getString(R.string.main_submission_success) : message;
							CommonUtil.showToast(getActivity(), message, 1000);
							
							// On success, this broadcasts the refresh action and then opens the
							// experience list with eventExperience; this activity is not finished
							// here.
							Intent intent = new Intent("broadcast_refresh_submission_success");
							sendBroadcast(intent);							
							
							Intent experienceIntent = new Intent();
							experienceIntent.setClass(EventExperienceDetailActivity.this, EventExperienceActivity.class);
							experienceIntent.putExtra("tag_extra_experience", eventExperience);
							startActivity(experienceIntent);
						} else {
							message = TextUtils.isEmpty(message) ? getString(R.string.main_submission_fail) : message;
							CommonUtil.showToast(getActivity(), message, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
					}
				}									
				@Override
				public void onError(NetworkError networkError) {
					dialogHelper.dismissLoading();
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
			
			// Called after connect so the helper receives the actual request handle along with its
			// tag.
			dialogHelper.showLoading("http_tag_submission", null, submitRequest);
						
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogHelper.dismissLoading();
		if (deleteRequest != null && !deleteRequest.isCanceled()) {
			deleteRequest.cancel();
		}
		if (submitRequest != null && !submitRequest.isCanceled()) {
			submitRequest.cancel();
		}
		if (deleteDialog != null) {
			deleteDialog.dismissAllowingStateLoss();
		}		
		if(noContentDialog != null) {
			noContentDialog.dismissAllowingStateLoss();
		}
		if(submitDialog != null) {
			submitDialog.dismissAllowingStateLoss();
		}
	}
	
	/**
	 * Empty, so the result set by the edit page (code 11005) has no effect here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Any dialog already under the "AlertDialogFragment" tag is dismissed first, so repeated taps
	 * leave one dialog. On confirm, the delete starts before the dialog closes.
	 */
	private void showDeleteDialog() {
		// 先取得FragmentManager
		deleteDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
		if (deleteDialog != null) {
			deleteDialog.dismissAllowingStateLoss();
		}
		// 取得新的一个AlertDialogFragment
		deleteDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_dlg_del_confirm), getString(R.string.main_dlg_cancel),
				getString(R.string.main_dlg_confirm));
		deleteDialog.setActionListener(new ConfirmDialogListener() {

			@Override
			public void onPositive(DialogFragment fragment) {
				deleteExperience();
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

		deleteDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
	}
	
	/**
	 * Replaces any existing "tag_submission" dialog. The title and content checked in onClick are
	 * captured here and sent unchanged if the user confirms.
	 */
	private void showSubmitDialog(final String title, final String content) {
		submitDialog = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_submission");
		if (submitDialog != null) {
			submitDialog.dismissAllowingStateLoss();
		}
		
		submitDialog = ConfirmDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_submission_tip_yes),
				getString(R.string.main_dlg_cancel), getString(R.string.main_submission));
		
		submitDialog.setCancelable(true);
		submitDialog.setActionListener(new ConfirmDialogListener() {

			@Override
			public void onPositive(DialogFragment fragment) {
				// The listener closes the dialog through the field and then nulls it, so onDestroy
				// does not dismiss it again. A plain cancel only clears the field.
				submitExperience(title,content);
				submitDialog.dismissAllowingStateLoss();
				submitDialog = null;
				
			}

			@Override
			public void onNegative(DialogFragment fragment) {
				submitDialog.dismissAllowingStateLoss();
				submitDialog = null;
			}

			@Override
			public void onCancel() {
				submitDialog = null;
			}

		});
		if (submitDialog != null) {
			submitDialog.show(getSupportFragmentManager(), "tag_submission");
		}
	}
	
	/**
	 * Replaces any existing "tag_submission_detail_no_content" dialog. It is built with an empty
	 * negative text, and both buttons just dismiss it.
	 */
	private void showNoContentDialog() {
		noContentDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("tag_submission_detail_no_content");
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
		noContentDialog.show(getSupportFragmentManager(), "tag_submission_detail_no_content");
	}	

	/**
	 * Cancels any pending delete, then needs a logged-in uid and an experience with a non-empty
	 * id; otherwise it returns without feedback.
	 */
	private void deleteExperience() {
		if (deleteRequest != null && !deleteRequest.isCanceled()) {
			deleteRequest.cancel();
		}
		final User loginUser = UserManager.getInstance().getUser();
		if (loginUser == null || (TextUtils.isEmpty(loginUser.getUid())) || experience == null || TextUtils.isEmpty(experience.getId())) {
			return;
		}
		try {			
			deleteRequest = Network.getInstance().connect(new UrlDeclaredJsonEntity() {
				@Override
				public String host() {
					return "delete_reading_url";
				}

				String user = loginUser.getUid();
				// The server id of the note is sent in a field named reading.
				String reading = experience.getId();
			}, new NetworkListener.JsonListener() {
				@Override
				public void onSuccess(JSONObject response) {	
					dialogHelper.dismissLoading();
					try {
						String message = response.optString("message");
						int errorInt = response.optInt("code", -1);
						// Only code 0 deletes the local database row and returns to the list.
						// Other codes show the server message, or a fallback string, and keep the
						// page open.
						if (errorInt == 0) {
							message = TextUtils.isEmpty(message) ? "删除成功" : message;
							CommonUtil.showToast(getActivity(), message, 1000);
							getDbHelper().delete(experience);
							openExperienceList();
						} else {
							message = TextUtils.isEmpty(message) ? getString(R.string.main_net_fail) : message;
							CommonUtil.showToast(getActivity(), message, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showToast(getActivity(), getString(R.string.main_net_operate_exception), 1000);
					}
				}									
				@Override
				public void onError(NetworkError networkError) {		
					dialogHelper.dismissLoading();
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
			
			dialogHelper.showLoading("request_reading_del", null, deleteRequest);
						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
    /**
     * Replaces the default back behaviour: it opens the experience list with eventExperience
     * instead of finishing this activity.
     */
    @Override
    public void onBackPressed() {    	
    	openExperienceList();
    }	
    
    /**
     * Public and shared by the back icon, the back key and a successful delete; eventExperience is
     * passed so the list page receives the same extra.
     */
    public void openExperienceList() {
		Intent intent = new Intent();
		intent.setClass(this, EventExperienceActivity.class);
		intent.putExtra("tag_extra_experience", eventExperience);
		startActivity(intent);
    }
}
