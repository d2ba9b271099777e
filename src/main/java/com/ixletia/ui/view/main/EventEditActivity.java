/*
 * Lets the user write an event's text, attach photos and a tag, and publish it through an upload
 * task. Chosen photo paths live in selectedPhotos, which the grid adapter shows: the picker result
 * in onActivityResult refills that list in place, while the preview fragment's callbacks swap in a
 * new list and hand it to the adapter again. Publishing runs an EventImageUploadTask on a
 * single-thread executor made in initData, with a loading dialog bound to the task; success sets a
 * result code and finishes. onDestroy cancels a live upload and shuts the executor down. Back
 * closes an open preview first, and asks before leaving when text has been typed.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.remote.EventImageUploadTask;
import com.ixletia.remote.ServerResult;
import com.ixletia.ui.adapter.PhotoPickerAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.photo.picker.ImagePagerFragment;
import com.ixletia.ui.view.photo.picker.PhotoPickerBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ui.widget.WrappableGridLayoutManager;
import utils.CommonUtil;
import utils.DialogHelper;

/**
 * Serves as the click listener for the back icon, the publish text and the tag row, and tells them
 * apart by view id in onClick.
 */
public class EventEditActivity extends BaseActivity implements View.OnClickListener {

    DialogHelper loadingDialog;

    TextView titleText;
    TextView rightText;
    ImageView leftIcon;

    EditText contentEdit;
    RecyclerView photoList;


    PhotoPickerAdapter photoAdapter;

    /**
     * The adapter holds this same list object, so the in-place refill in onActivityResult needs
     * only a notify, while setSelectedPhotos points the field at a new list and must pass it to
     * the adapter again.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    private RelativeLayout tagLayout;
    private TextView tagText;

    /**
     * Tag name taken from the launching intent, shown in the tag row and handed on to the tag
     * picker; replaced when a child answers with result code 999.
     */
    String tag;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_event_edit);

        initData();
        initViews();
    }


    /**
     * A single thread, so uploads run one at a time in the order they were submitted.
     */
    Executor executor;

    private void initData() {
        loadingDialog = new DialogHelper(getSupportFragmentManager());

        tag = getIntent().getStringExtra("EXTRA_TAG");
        executor = Executors.newSingleThreadExecutor();
    }

    private RequestManager requestManager;

    private void initViews() {
        requestManager = Glide.with(this);

        loadingDialog = new DialogHelper(getSupportFragmentManager());

        titleText    = (TextView) findViewById(R.id.tv_title);
        rightText    = (TextView) findViewById(R.id.tv_right);
        leftIcon     = (ImageView) findViewById(R.id.iv_left);

        contentEdit   = (EditText) findViewById(R.id.et_event);
        photoList    = (RecyclerView) findViewById(R.id.recyclerView);

        tagLayout    = (RelativeLayout) findViewById(R.id.rl_event_tag);
        tagText      = (TextView) findViewById(R.id.tv_event_tag);


        // Keeps the content handed to uploadEvent at 300 characters or fewer.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});

        titleText.setText(getString(R.string.main_event_write_title));
        rightText.setText(getString(R.string.main_event_publish));
        rightText.setVisibility(View.VISIBLE);
        tagText.setText(getString(R.string.main_tag_tip, tag));


        // Lays the photo thumbnails out three to a row.
        WrappableGridLayoutManager layoutManager = new WrappableGridLayoutManager(this, 3);
        photoList.setLayoutManager(layoutManager);
        photoAdapter = new PhotoPickerAdapter(requestManager);
        photoAdapter.setPhotos(selectedPhotos);
        // The add cell opens the picker seeded with the current list; tapping a photo opens the
        // full-screen preview at that photo's index.
        photoAdapter.setListener(new PhotoPickerAdapter.PhotoActionListener() {
            @Override
            public void onAddClick(ArrayList<String> strings) {
                    // The picker is capped at nine photos, starts from the current selection,
                    // hides the camera and allows preview; its answer arrives in onActivityResult.
                    PhotoPickerBuilder.builder()
                            .setMaxCount(9)
                            .setOriginalPhotos(strings)
                            .setShowCamera(false)
                            .setPreviewEnabled(true)
                            .start(EventEditActivity.this);
            }

            @Override
            public void onPhotoClick(View view, int i, ArrayList<String> strings) {
                openPhotoPreview(view, strings, i);
            }
        });
        photoList.setAdapter(photoAdapter);

        leftIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
        tagLayout.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }
        });
        onInputChanged();
    }

    private void onInputChanged() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_right:
                // Text is required: photos alone are not published, and only a toast is shown.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    CommonUtil.showToast(this.getActivity(), R.string.main_event_upload_no_content, 1000);
                } else {
                    // Strips the tip prefix, whatever its length; without the prefix an empty group
                    // tag name is sent.
                    String groupTagName = tagText.getText().toString().startsWith(getString(R.string.main_group_tag_tip))?tagText.getText().toString().substring(getString(R.string.main_group_tag_tip).length()):"";
                    uploadEvent(contentEdit.getText().toString(), selectedPhotos, groupTagName);
                }
                break;
            case R.id.rl_event_tag:
                // The tag row opens the tag picker, which answers 999 with the chosen tag.
                Intent tagIntent = new Intent(this, EventTagEditActivity.class);
                tagIntent.putExtra("EXTRA_TAG", tag);
                // Forwards the tag_extra_list extra this activity was started with, unchanged.
                tagIntent.putExtra("tag_extra_list", getIntent().getSerializableExtra("tag_extra_list"));
                // Request code 0; the answer is recognised by its result code 999, not by this
                // request code.
                startActivityForResult(tagIntent, 0);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    EditDialogFragment confirmDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the dialog, cancels an unfinished upload with interruption, then shuts the
        // executor down so its thread can end once running work stops.
        loadingDialog.dismissLoading();

        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }

        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdown();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked on the result code alone, so any child answering 999 updates the tag and its tip
        // text.
        if (resultCode == 999) {
            tag = data.getStringExtra("EXTRA_TAG");
            tagText.setText(getString(R.string.main_tag_tip, tag));
        }
        // result of the photo picker (233) or the photo preview (666)
        if (resultCode == 100 && (requestCode == 233 || requestCode == 666)) {
            ArrayList<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }

            // When data or its list is missing, the selection is cleared rather than kept.
            selectedPhotos.clear();
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }



    // upload event /////////////////////////////////////////////////////////////////////////////////////////
    // upload event /////////////////////////////////////////////////////////////////////////////////////////
    // upload event /////////////////////////////////////////////////////////////////////////////////////////

    EventImageUploadTask uploadTask;
    final String loadingTag = "tag_loading";

    /**
     * Cancels an earlier upload that is still live before starting a new one, so only the latest
     * task reports to this screen.
     */
    private void uploadEvent( String content, List<String> photos, String groupTagName) {
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }

        // The task receives the text, the group tag name and the current user; the photo paths go
        // in later as its execute arguments.
        uploadTask = new EventImageUploadTask(this, content , groupTagName, UserManager.getInstance().getUser());
        uploadTask.setListener(new EventImageUploadTask.EventUploadListener() {
            @Override
            public void onSuccess(ServerResult result) {
                loadingDialog.dismissLoading();
                String defaultMsg = getString(R.string.main_net_success);
                // The server's message is shown when present; a null result or an empty message
                // falls back to the default success string.
                String showMsg = result != null && !TextUtils.isEmpty(result.message) ? result.message : defaultMsg;
                CommonUtil.showToast(EventEditActivity.this.getActivity(), showMsg, 1000);

                // Detaches the listener once the outcome has been handled.
                uploadTask.setListener(null);

                // The caller gets result code 13018 with no data intent.
                setResult(13018);
                finish();
            }

            @Override
            public void onFailure(ServerResult result) {
                loadingDialog.dismissLoading();
                String defaultMsg = getString(R.string.main_net_fail);
                String showMsg = result != null && !TextUtils.isEmpty(result.message) ? result.message : defaultMsg;
                CommonUtil.showToast(EventEditActivity.this.getActivity(), showMsg, 1000);

                uploadTask.setListener(null);
            }

            @Override
            public void onStart() {
                // The loading dialog is tagged loadingTag and given the task, and dismissLoading
                // in the other callbacks and in onDestroy closes it.
                loadingDialog.showLoading(loadingTag, uploadTask, getString(R.string.main_event_uploading));

            }
        });
        // The list becomes the task's varargs array; an empty selection passes zero paths.
        uploadTask.executeOnExecutor(executor, photos.toArray(new String[photos.size()]));
    }

    /**
     * Dismisses a leave dialog already shown under the same tag before showing a new one, so
     * repeated back presses leave only one; confirming finishes without publishing, cancelling
     * only dismisses.
     */
    private void showLeaveDialog() {
        confirmDialog = (EditDialogFragment)getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (confirmDialog != null) {
            confirmDialog.dismissAllowingStateLoss();
        }
        confirmDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips), getString(R.string.main_dlg_tips_confirm_leave),
                getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        confirmDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dlg) {
                dlg.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dlg) {
                dlg.dismissAllowingStateLoss();
                finish();
            }

            @Override
            public void onCancel() {

            }

        });
        // Showing a dialog after state has been saved throws; the exception is only logged and no
        // dialog appears.
        try {
            confirmDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private ImagePagerFragment pagerFragment;

    /**
     * Passes the tapped cell's on-screen position and size along with the photo list, which is
     * given as both list arguments.
     */
    public void openPhotoPreview(View v, List<String> datas, int position) {
        int[] screenLocation = new int[2];
        v.getLocationOnScreen(screenLocation);
        pagerFragment = ImagePagerFragment.newInstanceWithThumbnail(datas, datas, position,
                screenLocation, v.getWidth(), v.getHeight());
        // Back keeps the list as edited in the preview; confirm keeps it and also leaves the
        // preview.
        pagerFragment.setCallback(new ImagePagerFragment.PickCallback() {
            @Override
            public void onBack(ArrayList<String> strings) {
                setSelectedPhotos(strings);
            }

            @Override
            public void onConfirm(ArrayList<String> strings) {
                setSelectedPhotos(strings);
                pagerFragment.exitPreview();
            }
        });
        // The preview replaces the content of R.id.container and is put on the back stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, pagerFragment)
                .addToBackStack(null)
                .commit();
    }

    private void setSelectedPhotos(ArrayList<String> photos) {
        selectedPhotos = photos;
        photoAdapter.setPhotos(selectedPhotos);
        photoAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        // Order matters: an open preview is closed with its exit animation before anything else;
        // then empty text leaves at once and any text asks for confirmation.
        if (pagerFragment != null && pagerFragment.isVisible()) {
            pagerFragment.runExitAnimation(new Runnable() {
                @Override
                public void run() {
                    pagerFragment.exitPreview();
                }
            });
        } else if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            super.onBackPressed();
        } else {
            showLeaveDialog();
        }
    }
}
