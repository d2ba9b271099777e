/*
 * Shows one group's activity entries in a list with pull-to-refresh and load-more, using the
 * GroupEvent carried in the launching intent. onCreate reads that event before building views,
 * because initViews puts its group name in the title and both loading paths send its group ID. A
 * refresh replaces the adapter's list, while load-more appends a page requested with the last
 * entry's timestamp. Deleting an entry, or coming back from the comment screen, edits the
 * adapter's list in place. A successful delete sets dataChanged, so the back press then reports
 * result code 13019 to the caller.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupActivity;
import com.ixletia.bean.GroupEvent;
import com.ixletia.bean.GroupVote;
import com.ixletia.bean.LearningExperience;
import com.ixletia.bean.Meeting;
import com.ixletia.ui.adapter.GroupActivityAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.GroupActivityActionListener;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.StringActionListener;
import com.ixletia.ui.view.dataRequest.GroupVoteRequest;
import com.ixletia.ui.view.dataRequest.MeetingRequest;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.photo.PhotoActivity;

import greendao.robot.User;

import java.util.ArrayList;

import utils.CommonUtil;
import utils.DialogHelper;

public class GroupActivityUserActivity extends BaseActivity
		implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_title_swipe_recyclerview);

		// Must run before initViews: the launching intent has to carry a GroupActivity under
		// tag_group whose object is a GroupEvent, or groupEvent stays null when the title and
		// requests read it.
		readGroupFromIntent();

		initViews();
	}

	private void readGroupFromIntent() {
		groupActivity = (GroupActivity) getIntent().getSerializableExtra("tag_group");
		// Both checks leave groupEvent null when the extra or its object is absent; the cast
		// assumes any present object is a GroupEvent.
		if (groupActivity != null && groupActivity.getObject() != null) {
			groupEvent = (GroupEvent) groupActivity.getObject();
		}
	}

	private void initViews() {
		// This one helper is passed to every load and delete request made here.
		fragmentHelper = new DialogHelper(getSupportFragmentManager());
		titleView = (TextView) findViewById(R.id.tv_title);
		leftButton = (ImageView) findViewById(R.id.iv_left);
		leftButton.setOnClickListener(this);

		refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
		recyclerView = (RecyclerView) findViewById(R.id.swipe_target);

		titleView.setText(groupEvent.getGroup());

		layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new GroupActivityAdapter();
		recyclerView.setAdapter(adapter);

		refreshLayout.setLoadMoreEnabled(true);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);

		// Posting defers the refresh until the layout is attached. The listener set above then
		// receives onRefresh, which is the only place the first page is requested.
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});


		adapter.setListener(new GroupActivityActionListener() {
			@Override
			public void onMembersSelected(int pos, ArrayList<String> members) {
				// Opens the photo viewer at index pos over the given URL list.
				Intent intent = new Intent();
				intent.putExtra("image_current_index", pos);
				intent.putStringArrayListExtra("image_url_list", members);
				intent.setClass(getActivity(), PhotoActivity.class);
				startActivityForResult(intent, 0);
			}

			@Override
			public void onIndexSelected(int index) {

			}

			@Override
			public void onActivitySelected(GroupActivity activity) {
				// The comment screen's result comes back through onActivityResult under
				// tag_event_comment_group_back.
				Intent intent = new Intent();
				intent.putExtra("tag_event_comment_group", activity);
				intent.setClass(getActivity(), EventCommentActivity.class);
				startActivityForResult(intent, 0);
			}

			@Override
			public void onActivityEdit(GroupActivity activity) {

			}

			@Override
			public void onActivityDelete(GroupActivity activity) {
				// Only entries with a non-null object can be deleted, and that object is cast to
				// GroupEvent.
				if (activity != null && activity.getObject() != null) {
					GroupEvent e = (GroupEvent) activity.getObject();
					showDeleteDialog(e);
				}
			}

			@Override
			public void onActivityShare(GroupActivity activity) {

			}
		});
	}

	private void showDeleteDialog(final GroupEvent event) {
		// Dismisses any confirm dialog already showing under the same tag, so at most one is open.
		alertDialog = (EditDialogFragment) getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
		if (alertDialog != null) {
			alertDialog.dismissAllowingStateLoss();
		}

		alertDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips),
				getString(R.string.main_dlg_del_group_event), getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_del));
		alertDialog.setActionListener(new ConfirmDialogListener() {
			@Override
			public void onNegative(DialogFragment dialog) {
				dialog.dismissAllowingStateLoss();
			}

			@Override
			public void onPositive(DialogFragment dialog) {
				// The delete is sent only after the user confirms with the positive button.
				dialog.dismissAllowingStateLoss();
				dataRequest.deleteEvent(event.getUser(), event.getId(), deleteRequest, fragmentHelper, new StringActionListener() {
					@Override
					public void onAccept(String s) {
						ArrayList<GroupActivity> activities = adapter.getActivities();
						if (activities != null) {
							// Removes the first entry whose GroupEvent id matches the deleted
							// event, then stops. Entries with other object types are skipped by
							// the instanceof check.
							for (int i=0; i<activities.size(); i++) {
								if (activities.get(i).getObject() != null && activities.get(i).getObject() instanceof GroupEvent) {
									if (((GroupEvent)activities.get(i).getObject()).getId().equals(event.getId())) {
										adapter.getActivities().remove(i);
										adapter.setActivities(adapter.getActivities(), 2);
										adapter.notifyDataSetChanged();

										// Recorded so that onBackPressed tells the caller the list
										// changed.
										dataChanged = true;
										break;
									}
								}
							}
						}
					}

					@Override
					public void onReject(String message) {
						CommonUtil.showToast(getActivity(), message, 1000);
					}
				});
			}

			@Override
			public void onCancel() {

			}
		});
		// show commits a fragment transaction and can throw once the activity state is saved; here
		// the exception is only printed and no dialog appears.
		try {
			alertDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the first page with an empty cursor and replaces the adapter's whole list. The
	 * spinner is stopped on both success and error.
	 */
	@Override
	public void onRefresh() {
		User u = UserManager.getInstance().getUser();
		refreshRequest = dataRequest.loadActivities(refreshRequest, u.getUid(), u.getCompany(), groupEvent.getGroupID(), "GA", "", fragmentHelper, new ListResultListener() {
			@Override
			public void onListLoaded(ArrayList arrayList) {
				activities = arrayList;
				adapter.setActivities(activities, 2);
				adapter.notifyDataSetChanged();

				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(String e) {
				CommonUtil.showToast(getActivity(), e, 1000);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	public void onLoadMore() {
		User u = UserManager.getInstance().getUser();
		// Paging cursor: the last entry's timestamp, or 0 when the list is empty. For example, if
		// the last entry's timeStamp is 1500, the request sends "1500".
		long last = 0;
		if (adapter.getActivities() != null && adapter.getActivities().size() > 0) {
			last = adapter.getActivities().get(adapter.getActivities().size()-1).getTimeStamp();
		}
		loadMoreRequest = dataRequest.loadActivities(loadMoreRequest, u.getUid(), u.getCompany(), groupEvent.getGroupID(), "GA", "" + last, fragmentHelper, new ListResultListener() {
			@Override
			public void onListLoaded(ArrayList arrayList) {
				// The activities field now holds only the new page; the full list lives in the
				// adapter.
				activities = arrayList;
				adapter.addActivities(activities);
				adapter.notifyDataSetChanged();

				// Clears the load-more indicator on success; onError below clears it too.
				refreshLayout.setLoadingMore(false);
			}

			@Override
			public void onError(String e) {
				CommonUtil.showToast(GroupActivityUserActivity.this, e, 1000);
				refreshLayout.setLoadingMore(false);
			}
		});
	}

	/**
	 * Handles only result code 13003 that carries data. The returned entry replaces the adapter
	 * entry that has the same tagID and the same object id, and the loop then stops. Tags outside
	 * the listed groups are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 13003 && data != null) {
			GroupActivity activity = (GroupActivity) data.getSerializableExtra("tag_event_comment_group_back");
			if (adapter.getActivities() != null) {
				for (int i=0; i<adapter.getActivities().size(); i++) {
					// Tags are compared first, so each cast below runs only on two entries that
					// share a tag.
					if (adapter.getActivities().get(i).getTagID().equals(activity.getTagID())) {
						// GV entries hold GroupVote objects, and LE entries hold
						// LearningExperience objects.
						if (activity.getTagID().equals("GV")) {
							if (((GroupVote)activity.getObject()).getId().equals(((GroupVote)adapter.getActivities().get(i).getObject()).getId())) {
								adapter.getActivities().set(i, activity);
								adapter.setActivities(adapter.getActivities(), 2);
								adapter.notifyDataSetChanged();
								break;
							}
						} else if (activity.getTagID().equals("LE")) {
							if (((LearningExperience)activity.getObject()).getId().equals(((LearningExperience)adapter.getActivities().get(i).getObject()).getId())) {
								adapter.getActivities().set(i, activity);
								adapter.setActivities(adapter.getActivities(), 2);
								adapter.notifyDataSetChanged();
								break;
							}
						} else if (activity.getTagID().equals("GM") ||
								activity.getTagID().equals("CM") ||
								activity.getTagID().equals("TM") ||
								activity.getTagID().equals("PL") ||
								activity.getTagID().equals("LM") ||
								activity.getTagID().equals("DA")) {
							if (((Meeting)activity.getObject()).getId().equals(((Meeting)adapter.getActivities().get(i).getObject()).getId())) {
								adapter.getActivities().set(i, activity);
								adapter.setActivities(adapter.getActivities(), 2);
								adapter.notifyDataSetChanged();
								break;
							}
						} else if (activity.getTagID().equals("GA")) {
							if (((GroupEvent)activity.getObject()).getId().equals(((GroupEvent)adapter.getActivities().get(i).getObject()).getId())) {
								adapter.getActivities().set(i, activity);
								adapter.setActivities(adapter.getActivities(), 2);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any request still pending so that no callback touches the views after
		// destruction.
		if (refreshRequest != null && !refreshRequest.isCanceled()) {
			refreshRequest.cancel();
		}

		if (loadMoreRequest != null && !loadMoreRequest.isCanceled()) {
			loadMoreRequest.cancel();
		}

		if (deleteRequest != null && !deleteRequest.isCanceled()) {
			deleteRequest.cancel();
		}

		// Stops whichever loading indicator is still running.
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}

		if (refreshLayout.isLoadingMore()) {
			refreshLayout.setLoadingMore(false);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// setResult must come before super.onBackPressed, which finishes the activity. Without a
		// delete, no result is set here.
		if (dataChanged) {
			Intent intent = new Intent();
			setResult(13019, intent);
		}

		super.onBackPressed();
	}

	SwipeToLoadLayout refreshLayout;
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;

	GroupActivityAdapter adapter;

	TextView titleView;
	ImageView leftButton;

	/**
	 * Handles for the latest refresh, load-more and delete requests; all three are cancelled in
	 * onDestroy.
	 */
	Network.Cancelable refreshRequest;
	Network.Cancelable loadMoreRequest;
	Network.Cancelable deleteRequest;

	/**
	 * Serves both loading the list and deleting events.
	 */
	GroupVoteRequest dataRequest = new GroupVoteRequest();
	MeetingRequest requestHelper = new MeetingRequest();

	ArrayList<GroupActivity> activities;
	DialogHelper fragmentHelper;
	/**
	 * Set only after a successful delete.
	 */
	boolean dataChanged = false;
	GroupActivity groupActivity;
	GroupEvent groupEvent;

	EditDialogFragment alertDialog;
}
