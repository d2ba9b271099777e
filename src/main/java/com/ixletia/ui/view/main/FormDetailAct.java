/*
 * Shows one forum post, identified by the "articleID" intent extra, and lets the user praise it,
 * comment on it, and edit or delete it if they wrote it. onCreate wires the views and calls
 * onRefresh, which runs loadArticle(true); a successful load rebuilds the pages list for the
 * adapter and the counters. Static flags link this screen to others: other screens set
 * needRefresh, lastCommentCount and needsReload, which onRestart reads. Successful comments,
 * praises and loads set GroupFormAct.needRefresh, GroupFormUserCenterAct.refreshNeeded or
 * CommentListFragment.needRefresh. Result code 121 tells the caller the post changed or was
 * deleted, and onActivityResult passes it up the chain of detail screens.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.BaseResponse;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.forum.ArticleBean;
import com.ixletia.bean.forum.ArticleUpdateCondition;
import com.ixletia.bean.forum.CommentCondition;
import com.ixletia.bean.forum.Content;
import com.ixletia.bean.forum.FormDetailPageBean;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.FormDetailAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.CommentDialog;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.google.gson.Gson;

import greendao.robot.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CommonUtil;

/**
 * 帖子详情页面
 */
public class FormDetailAct extends BaseActivity implements
		View.OnClickListener, OnRefreshListener {

	/**
	 * Static, so other screens can ask for a counter update before this one comes back to the
	 * foreground; onRestart reads it and then clears it.
	 */
	public static boolean needRefresh;
	/**
	 * Comment count written by another screen; onRestart copies it into the comment counter when
	 * needRefresh is set.
	 */
	public static int lastCommentCount;
	// 评论对话框
	CommentDialog commentDialog;
	/**
	 * Handle of the latest comment submission, kept so that submitComment can cancel it before
	 * sending a new one.
	 */
	protected Network.Cancelable commentRequest;

	public static void setNeedRefresh(boolean needRefresh) {
		FormDetailAct.needRefresh = needRefresh;
	}

	// 需要重新加载帖子的标志
	public static boolean needsReload;

	private TextView titleView;
	private TextView editView;

	private SwipeToLoadLayout swipeLayout;
	private RecyclerView recyclerView;
	private FormDetailAdapter adapter;

	private ImageView backButton;

	private TextView commentCountView;
	private TextView praiseCountView;
	private TextView commentInputView;

	private CardView commentCard;
	private LinearLayout pageLayout;

	private TextView deleteView;

	/**
	 * 界面展示数据
	 */
	List<FormDetailPageBean> pages = new ArrayList<FormDetailPageBean>();

	/**
	 * Whether the current user has praised the post. It is flipped locally on each tap and
	 * overwritten by the server value on every successful load.
	 */
	private boolean praised = false;
	/**
	 * 帖子 id，通过 Intent 传入
	 */
	private String articleId;

	/**
	 * Reused for each load and filled with the post id, author id and content, so the edit screen
	 * starts from the last loaded version.
	 */
	private ArticleUpdateCondition updateCondition = new ArticleUpdateCondition();

	EditDialogFragment alertDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_group_form);
		articleId = getIntent().getStringExtra("articleID");
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.iv_left);

		editView = (TextView) findViewById(R.id.tv_right);

		commentCountView = (TextView) findViewById(R.id.tv_detail_comment_num);
		praiseCountView = (TextView) findViewById(R.id.tv_detail_praise_num);
		commentInputView = (TextView) findViewById(R.id.et_bottom);

		commentCard = (CardView) this.findViewById(R.id.cv_comment);
		pageLayout = (LinearLayout) this.findViewById(R.id.ll_page);

		deleteView = (TextView) this.findViewById(R.id.tv_right_second);

		recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
		swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);

		swipeLayout.setBackgroundColor(getResources().getColor(
				R.color.bg_gray_book));

		// Pull gestures are disabled, so onRefresh runs only from onCreate here, or if the
		// layout's refresh is triggered some other way.
		swipeLayout.setRefreshEnabled(false);
		swipeLayout.setLoadMoreEnabled(false);
		swipeLayout.setOnRefreshListener(this);

		// 帖子
		titleView.setText("帖子");

		Drawable delete = getResources().getDrawable(
				R.drawable.icon_form_title_delete);
		delete.setBounds(0, 0, delete.getMinimumWidth(),
				delete.getMinimumHeight());
		
		Drawable edit = getResources().getDrawable(
				R.drawable.icon_form_detail_et);
		// The edit icon is bounded with the delete icon's minimum size, so both title icons get
		// the same size.
		edit.setBounds(0, 0, delete.getMinimumWidth(),
				delete.getMinimumHeight());
		
		editView.setCompoundDrawables(edit, null, null, null);
		deleteView.setCompoundDrawables(delete, null, null, null);

		commentCard.setVisibility(View.VISIBLE);
		pageLayout.setBackgroundColor(getResources().getColor(R.color.white));

		adapter = new FormDetailAdapter();

		recyclerView.setLayoutManager(new LinearLayoutManager(this,
				LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);

		// 评论输入框
		commentInputView.setOnClickListener(this);
		commentCountView.setOnClickListener(this);
		praiseCountView.setOnClickListener(this);

		editView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		deleteView.setOnClickListener(this);

		// Starts the first load with isUpdate true, so the comment counter is filled from the
		// server.
		onRefresh();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (needRefresh) {
			// Integer.valueOf throws if the counter text is not a plain integer. After a
			// successful load the text is always a number.
			int cur = Integer.valueOf(commentCountView.getText().toString());
			if (cur != lastCommentCount) {
				commentCountView.setText("" + lastCommentCount);
			}
			// OR-assignment only raises the other screens' flags and never clears a flag they
			// already had. Example: shown 3 and lastCommentCount 4 gives the counter 4 and sets
			// both flags.
			GroupFormAct.needRefresh |= cur != lastCommentCount;
			GroupFormUserCenterAct.refreshNeeded |= cur != lastCommentCount;
			needRefresh = false;
			if (needsReload) {

				needsReload = false;
				// Reports 121 to the caller now, and reloads with isUpdate false so the comment
				// count just set above is not overwritten.
				setResult(121);

				loadArticle(false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == editView) {
			// edit
			
			GroupFormCreateAct.startEdit(FormDetailAct.this, true, updateCondition);
		} else if (v == deleteView) {
			// delete
			showConfirmDialog("确认删除此帖子？");
		} else if (v == backButton) {
			finish();
		} else if (v == commentCountView) {
			ReplyCommentListAct.start(this, articleId);
		} else if (v == praiseCountView) {
            //防止重复点击
            if(CommonUtil.isFastRepeatClick()) return;
			// Optimistic toggle: the count and icon change before the request answers. Example: 5
			// unpraised becomes 6 praised, and a second tap gives 5 unpraised. A failed request
			// does not roll this back; only the next load does.
			if (praised) {
				praised = false;
				praiseCount--;
				cancelPraise();
			} else {
				praiseCount++;
				praised = true;
				praise();
			}
			praiseCountView.setText("" + praiseCount);

			updatePraiseIcon();
		} else if (v == commentInputView) {
			// 评论
			commentDialog = null;
			// A new dialog and listener are built on every tap, so each submit captures the
			// current articleId.
			commentDialog = new CommentDialog(this);
			commentDialog.setListener(new CommentDialog.OnSubmitListener() {
				@Override
				public void onSubmit(String cont) {
					User user = UserManager.getInstance().getUser();
					// With no logged-in user the text is dropped silently.
					if (user == null) {
						return;
					}
					CommentCondition commentCondition = new CommentCondition();
					commentCondition.setUid(user.getUid());
					commentCondition.setArticleId(articleId);
					// The comment is sent as a single Content block holding the text and no
					// images.
					ArrayList<Content> postContents = new ArrayList<Content>();
					Content content = new Content();
					content.setText(cont);
					content.setImgs(null);
					postContents.add(content);
					commentCondition.setContent(postContents);
					try {
						submitComment(commentCondition);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			if (!commentDialog.isShowing())
				commentDialog.show();
			else
				commentDialog.dismiss();
		}
	}

	public static void launch(BaseActivity activity, String articleID) {
		Intent intent = new Intent(activity, FormDetailAct.class);
		intent.putExtra("articleID", articleID);
		// The screen opens only for a non-empty id, with request code 121 so this class's
		// onActivityResult can recognise the return.
		if (!TextUtils.isEmpty(articleID)) {
			activity.startActivityForResult(intent, 121);
        }else{
        	CommonUtil.showToast(activity, "帖子ID无效！", 1000);
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 121 result from a screen opened with code 121 is passed on: this screen also returns
        // 121 and closes. The signal therefore climbs through any stack of detail screens launched
        // by launch.
        if(121 == requestCode && resultCode == 121){
        	setResult(121);
        	finish();
        }
    }

	private void submitComment(CommentCondition condition)
			throws JSONException {
		// Cancels a comment request that is still in flight, so only the latest submission can
		// update the counter.
		if (null != commentRequest) {
			if (!commentRequest.isCanceled()) {
				commentRequest.cancel();
			}
		}
		// The condition goes through Gson to a JSON string, then into a JSONObject; JSONObject's
		// parse error is why this method declares JSONException.
		String json = new Gson().toJson(condition);
		final JSONObject jsonObject = new JSONObject(json);

		UrlDeclaredJsonEntity entity = new UrlDeclaredJsonEntity() {
			JSONObject json = jsonObject;

			@Override
			public String host() {
				return "form_article_comment_add";
			}

			@Override
			public boolean isJsonObject() {
				return true;
			}

			@Override
			protected int method() {
				return HttpMethod.POST;
			}
		};

		commentRequest = Network.getInstance().connect(entity,
				new NetworkListener.JsonListener() {

					@Override
					public void onError(NetworkError error) {
						CommonUtil.showToast(FormDetailAct.this,
								getString(R.string.main_net_connect_err), 1000);
					}

					@Override
					public void onSuccess(JSONObject json) {
						String message = json.optString("message");
						try {
							// Success means field code equals 0; a missing code defaults to -1 and
							// counts as failure. The server message is shown, or a local string
							// when it is empty.
							if (json.optInt("code", -1) == 0) {
								if (TextUtils.isEmpty(message)) {
									message = getString(R.string.main_net_success);
								}
								CommonUtil.showToast(FormDetailAct.this,
										message, 1000);
								// Adds one to the displayed count instead of reloading. Example:
								// "7" becomes "8". The same parse rule as onRestart applies.
								int cur = Integer
										.valueOf(commentCountView.getText()
												.toString()) + 1;
								commentCountView.setText("" + cur);
								
								// 标志需要更新列表内容
								GroupFormUserCenterAct.refreshNeeded = true;
								GroupFormAct.needRefresh = true;
								CommentListFragment.needRefresh = true;
								
							} else {
								if (TextUtils.isEmpty(message)) {
									message = getString(R.string.main_net_fail);
								}
								CommonUtil.showToast(FormDetailAct.this,
										message, 1000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void showConfirmDialog(String content) {
		// Any earlier dialog with the same tag is dismissed first, so at most one confirm dialog
		// is on screen.
		alertDialog = (EditDialogFragment) getSupportFragmentManager()
				.findFragmentByTag("AlertDialogFragment");
		if (alertDialog != null)
			alertDialog.dismissAllowingStateLoss();
		alertDialog = EditDialogFragment.newInstance(
				getString(R.string.main_dlg_tips), content,
				getString(R.string.main_dlg_cancel),
				getString(R.string.main_dlg_confirm));
		alertDialog.setActionListener(new ConfirmDialogListener() {
			@Override
			public void onNegative(DialogFragment dialog) {
				dialog.dismissAllowingStateLoss();
			}

			@Override
			public void onPositive(DialogFragment dialog) {
				dialog.dismissAllowingStateLoss();
				// The delete request is sent only from the positive button; cancel and negative
				// just close the dialog.
				deleteArticle();
			}

			@Override
			public void onCancel() {

			}
		});
		alertDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
	}

	private void deleteArticle() {
		UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
			// The field name and annotation mark it as the value filled into the delete URL
			// template.
			@RestfulUrlPlaceHolder
			String articleId = FormDetailAct.this.articleId;

			@Override
			public String host() {
				return "form_article_delete";
			}

			@Override
			protected int method() {
				return HttpMethod.GET;
			}
		};

		Network.getInstance().connect(entity,
				new NetworkListener.JsonListener() {
					@Override
					public void onError(NetworkError error) {
						CommonUtil.showToast(FormDetailAct.this,
								getString(R.string.main_net_connect_err),
								1000);
					}

					@Override
					public void onSuccess(JSONObject json) {
						Gson gson = new Gson();
						BaseResponse result = gson.fromJson(json.toString(),
								BaseResponse.class);

						// On success the screen returns 121 and closes, so a detail screen below
						// it also closes through onActivityResult. On failure a toast appears only
						// if the server sent a message.
						if (result != null && result.isSuccess()) {
							setResult(121);
						    FormDetailAct.this.finish();
                        } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
							CommonUtil.showToast(FormDetailAct.this,
									result.getMessage(), 1000);
						}
					}
				});
	}

	private void cancelPraise() {
		final User user = UserManager.getInstance().getUser();
		// Returns silently without a logged-in uid, after onClick has already changed the local
		// count.
		if (user == null || TextUtils.isEmpty(user.getUid())) {
			return;
		}
		UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
			String targetId = articleId;
            @RestfulUrlPlaceHolder
			String targetType = "0";
            @RestfulUrlPlaceHolder
			String uid = user.getUid();

			@Override
			public String host() {
				return "form_article_delete_praise";
			}

			@Override
			protected int method() {
				return HttpMethod.GET;
			}
		};

		Network.getInstance().connect(entity,
				new NetworkListener.JsonListener() {
					@Override
					public void onError(NetworkError error) {
						CommonUtil.showToast(FormDetailAct.this,
								getString(R.string.main_net_connect_err),
								1000);
					}

					@Override
					public void onSuccess(JSONObject json) {
						Gson gson = new Gson();
						BaseResponse result = gson.fromJson(json.toString(),
								BaseResponse.class);

						// Success only flags the list screens for refresh; the local count and
						// icon were already changed in onClick.
						if (result != null && result.isSuccess()) {
							GroupFormAct.needRefresh = true;
							GroupFormUserCenterAct.refreshNeeded = true;
						} else if (result != null
								&& !TextUtils.isEmpty(result.getMessage())) {
							CommonUtil.showToast(FormDetailAct.this,
									result.getMessage(), 1000);
						}
					}
				});
	}

	private void praise() {

		final User user = UserManager.getInstance().getUser();
		// Same early return as cancelPraise: with no uid nothing is sent, but the optimistic
		// change in onClick stays.
		if (user == null || TextUtils.isEmpty(user.getUid())) {
			return;
		}
		UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            @RestfulUrlPlaceHolder
			String targetId = articleId;
            @RestfulUrlPlaceHolder
			String targetType = "0";

            @RestfulUrlPlaceHolder
			String uid = user.getUid();

			@Override
			public String host() {
				return "form_article_praise";
			}

			@Override
			protected int method() {
				return HttpMethod.GET;
			}
		};

		Network.getInstance().connect(entity,
				new NetworkListener.JsonListener() {
					@Override
					public void onError(NetworkError error) {
						CommonUtil.showToast(FormDetailAct.this,
								getString(R.string.main_net_connect_err),
								1000);
					}

					@Override
					public void onSuccess(JSONObject json) {
						Gson gson = new Gson();
						BaseResponse result = gson.fromJson(json.toString(),
								BaseResponse.class);

						if (result != null && result.isSuccess()) {

							GroupFormAct.needRefresh = true;
							GroupFormUserCenterAct.refreshNeeded = true;
						} else if (result != null
								&& !TextUtils.isEmpty(result.getMessage())) {
							CommonUtil.showToast(FormDetailAct.this,
									result.getMessage(), 1000);
						}
					}
				});

	}

	/**
	 * Local praise counter shown in praiseCountView. It is changed by one per tap and reset from
	 * the server on each load.
	 */
	private int praiseCount = 0;

	/**
	 * isUpdate true writes the server comment count into the counter. isUpdate false keeps the
	 * counter that onRestart just set and flags the user-center list instead.
	 */
	private void loadArticle(final boolean isUpdate) {
		final User user = UserManager.getInstance().getUser();
		// Without a uid the spinners are stopped so the layout does not stay in a loading state.
		if (user == null || TextUtils.isEmpty(user.getUid())) {
			swipeLayout.setRefreshing(false);
			swipeLayout.setLoadingMore(false);
			return;
		}
		UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
			@RestfulUrlPlaceHolder
			String articleId = FormDetailAct.this.articleId;
			@RestfulUrlPlaceHolder
			String uid = user.getUid();

			@Override
			public String host() {
				return "form_article_detail";
			}

			@Override
			protected int method() {
				return HttpMethod.GET;
			}
		};

		Network.getInstance().connect(entity,
				new NetworkListener.JsonListener() {
					@Override
					public void onError(NetworkError error) {
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoadingMore(false);
						CommonUtil.showToast(FormDetailAct.this,
								getString(R.string.main_net_connect_err),
								1000);
					}

					@Override
					public void onSuccess(JSONObject json) {
						// The spinners are stopped before the result is checked, so they stop on
						// failure responses too.
						swipeLayout.setRefreshing(false);
						swipeLayout.setLoadingMore(false);
						Gson gson = new Gson();
						BaseResponse result = gson.fromJson(json.toString(),
								BaseResponse.class);

						if (result != null && result.isSuccess()) {
							if (null != pages) {
								// The old items are cleared before parsing. If "data" is missing,
								// the JSONException leaves the list empty, but the adapter is not
								// given it, so the screen keeps the old items.
								pages.clear();
							}
							try {
								JSONObject jsonObject = json
										.getJSONObject("data");
								ArticleBean articleBean = gson.fromJson(
										jsonObject.toString(), ArticleBean.class);
								if (null != updateCondition) {
									updateCondition.setId(articleId);
									updateCondition.setUid(null == articleBean.getAuthor() ? null
											: articleBean.getAuthor().getId());
									updateCondition.setContent(articleBean
											.getContent());
								}

								// Edit and delete are shown only when the author id equals the
								// current uid; a post with no author hides both.
								if (null != articleBean.getAuthor()
										&& articleBean
												.getAuthor()
												.getId()
												.equals(UserManager
														.getInstance().getUser()
														.getUid())) {
									// 只允许作者本人编辑删除
									editView.setVisibility(View.VISIBLE);
									deleteView.setVisibility(View.VISIBLE);
								} else {
									editView.setVisibility(View.GONE);
									deleteView.setVisibility(View.GONE);
								}
								
								if(isUpdate){
									commentCountView.setText(""
											+ articleBean.getCommentCount());
								}else{
									// 标志需要更新列表内容
									GroupFormUserCenterAct.refreshNeeded = true;
								}
								
								// The server praise state replaces any optimistic change made by
								// earlier taps.
								praiseCountView.setText(""
										+ articleBean.getPraiseCount());
								praiseCount = articleBean.getPraiseCount();
								praised = articleBean.isSelfPraising();
								updatePraiseIcon();

								// The first item carries the author and creation time and comes
								// before every content item.
								FormDetailPageBean headerBean = new FormDetailPageBean(
										90);
								headerBean.setUserInfo(articleBean.getAuthor());
								headerBean.setCreateTime(articleBean
										.getCreateTime());
								pages.add(headerBean);

								if (null != articleBean) {
									List<Content> contentList = articleBean
											.getContent();

									// Each content block adds a text item if its text is
									// non-empty, then one image item per URL. Example: blocks
									// {"a", [u1,u2]} and {"", null} give header, text, image,
									// image, which is 4 items.
									for (Content content : contentList) {
										if (!TextUtils.isEmpty(content.getText())) {
											FormDetailPageBean textBean = new FormDetailPageBean(
													91);
											textBean.setContent(content
													.getText());
											pages.add(textBean);
										}
										if (null != content.getImgs()
												&& content.getImgs().length > 0) {
											for (String imageUrl : content
													.getImgs()) {
												FormDetailPageBean imageBean = new FormDetailPageBean(
														92);
												imageBean.setImgUrl(imageUrl);
												pages.add(imageBean);
											}
										}
									}
								}

								// Passes this activity's list itself, which the next load clears
								// and refills.
								adapter.setPages(pages);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	private void updatePraiseIcon() {
		Drawable praised = getResources().getDrawable(
				R.drawable.icon_from_praise);
		Drawable noPraise = getResources().getDrawable(
				R.drawable.icon_from_unpraise);

		praised.setBounds(0, 0, praised.getMinimumWidth(),
				praised.getMinimumHeight());
		// Both icons use the praised icon's minimum size, so switching icons does not change the
		// layout.
		noPraise.setBounds(0, 0, praised.getMinimumWidth(),
				praised.getMinimumHeight());
		// The local Drawable named praised hides the field, so this.praised is needed to read the
		// flag.
		if (this.praised) {
			praiseCountView
					.setCompoundDrawables(praised, null, null, null);
		} else {

			praiseCountView.setCompoundDrawables(noPraise, null, null,
					null);
		}
	}

	@Override
	public void onRefresh() {
		// Always a full update, so the comment counter is refreshed from the server.
		loadArticle(true);
	}

}
