/*
 * Lets a user compose a forum post as a list of sections, each holding text and images, and then
 * create it or, when opened for editing, update or delete it. onCreate builds the section list
 * (from an ArticleUpdateCondition when editing) and wires a FormCreateAdapter whose callbacks add
 * sections, open the gallery picker or camera, and remove images. A save/publish tap uploads local
 * images on background threads; each successful upload, each already-uploaded image and each
 * image-free section calls the synchronized submitArticle. That method sends the post once every
 * image has a server URL, and the articleSubmitted flag keeps the request from going out twice.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.base.BaseResponse;
import com.ixletia.base.network.Network;
import com.ixletia.base.network.NetworkListener;
import com.ixletia.base.network.RestfulUrlPlaceHolder;
import com.ixletia.base.network.UrlConfiguration;
import com.ixletia.base.network.error.NetworkError;
import com.ixletia.bean.forum.ArticleCondition;
import com.ixletia.bean.forum.ArticleUpdateCondition;
import com.ixletia.bean.forum.Content;
import com.ixletia.bean.forum.FormCreateDataBean;
import com.ixletia.bean.forum.FormCreatePageBean;
import com.ixletia.bean.forum.FormImgBean;
import com.ixletia.remote.EventImageUploadTask2;
import com.ixletia.remote.ProgressEntity;
import com.ixletia.remote.UrlDeclaredJsonEntity;
import com.ixletia.remote.UrlDeclaredStringEntity;
import com.ixletia.ui.adapter.FormCreateAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;
import com.ixletia.ui.view.dialog.PhotoPickDialogFragment;
import com.ixletia.ui.view.photo.picker.PhotoPickerBuilder;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AppDirectories;
import utils.CommonUtil;
import utils.DialogHelper;
import utils.ImageCompressor;

/**
 * Finishes with result code 121 after a successful create or delete, the same code startEdit uses
 * as its request code.
 */
public class GroupFormCreateAct extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView saveView, publishView;

    private ImageView btnDelete;
    private ImageView btnBack;

    private RecyclerView recyclerView;
    private FormCreateAdapter adapter;
    /**
     * Ordered sections shown by the adapter: type-11 entries are editable sections, and one
     * type-22 entry is appended last, so new sections are inserted just before it.
     */
    private List<FormCreatePageBean> pages = new ArrayList<>();

    private TextView cancelView;

    private LinearLayout bottomBar;

    /**
     * Post being edited, read from the launching intent; null for new posts, which makes
     * deleteArticle return without sending anything.
     */
    private ArticleUpdateCondition editCondition;
    private boolean isEdit = false;
    /**
     * Index into pages of the section whose image button was tapped; onActivityResult appends
     * picked or cropped images to this section, so it must be set before the picker or camera
     * returns.
     */
    private int currentPagePos = -1;
    /**
     * Set by submitArticle when it starts sending and cleared when a valid save/publish starts;
     * volatile because upload threads read and write it.
     */
    private volatile boolean articleSubmitted = false;

    // 图片上传
    Executor executor;
    EventImageUploadTask2 remoteRequest;
    private String uploadUrl;

    /**
     * Create or update request still in flight; addArticle and updateArticle cancel it before
     * issuing a new one.
     */
    protected Network.Cancelable pendingRequest;

    DialogHelper loadingHelper;
    final String loadingTag = "tag_loading";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_from_create);

        titleView = (TextView) findViewById(R.id.tv_title);
        saveView = (TextView) findViewById(R.id.tv_save);
        publishView = (TextView) findViewById(R.id.tv_right);
        bottomBar = (LinearLayout) findViewById(R.id.ll_send_and_cancel);

        // Header texts and publish/bottom-bar visibility depend on mode; when isEdit is true but
        // no bundleKey extra was passed, neither branch runs and the layout's own texts stay.
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        if (getIntent().hasExtra("bundleKey") && isEdit) {
            editCondition = (ArticleUpdateCondition) getIntent().getBundleExtra("bundleKey").getSerializable("articleUpdateCondition");
            titleView.setText("编辑帖子");
            saveView.setText("保存");
            publishView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        } else if (!isEdit) {
            titleView.setText("添加帖子");
            saveView.setText("发布");
            publishView.setVisibility(View.VISIBLE);
            publishView.setText("发布");
            bottomBar.setVisibility(View.GONE);
        }

        loadingHelper = new DialogHelper(getSupportFragmentManager());
        executor = Executors.newSingleThreadExecutor();

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        btnDelete = (ImageView) findViewById(R.id.iv_right);
        btnBack = (ImageView) findViewById(R.id.iv_left);
        recyclerView = (RecyclerView) findViewById(R.id.rv_form_create);

        btnDelete.setImageResource(R.drawable.icon_form_title_delete);
        // The delete icon appears only in edit mode, where a post id exists to delete.
        btnDelete.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        btnBack.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        saveView.setOnClickListener(this);
        publishView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        adapter = new FormCreateAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setListener(new FormCreateAdapter.FormCreateListener() {
            @Override
            public void onAddClick() {
                // The last entry is the type-22 page, so inserting at size-1 keeps it at the end;
                // with [section, section, type-22] the new section lands at index 2.
                int index = pages.size() - 1;
                FormCreatePageBean createBean = new FormCreatePageBean(11);
                pages.add(index, createBean);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPositionClick(int position) {
                Log.d("onCamera", "pos = " + position);
                currentPagePos = position;
                // Each image list begins with an add-button entry, so its size counts that entry;
                // the picker maximum is 10 - 1 - (size - 1) = 10 - size, e.g. 3 entries (button
                // plus two images) allow 7 more picks.
                if (pages.get(position).getItemBean().getImgs().size() < 10) {
                    showPhotoPicker(10 - 1 - (pages.get(position).getItemBean().getImgs().size() - 1)); // 图片列表包含添加按钮
                } else {
                    CommonUtil.showToast(GroupFormCreateAct.this, "最多添加9张图片", 1000);
                }
            }

            @Override
            public void onItemMoved(int position, int innerPos) {
                Log.d("onDeleteItemImg", "mainPos = " + position + ",itemPos = " + innerPos);
                // Whatever the callback name, this removes the image at innerPos from the section
                // and redraws the list.
                pages.get(position).getItemBean().getImgs().remove(innerPos);
                adapter.notifyDataSetChanged();
            }
        });

        // Editing rebuilds one section per content block that has text or at least one image;
        // blocks with neither are dropped.
        if (isEdit && editCondition != null &&
                !TextUtils.isEmpty(editCondition.getId())) {
            for (Content content : editCondition.getContent()) {
                if (!TextUtils.isEmpty(content.getText()) ||
                        (content.getImgs() != null && content.getImgs().length > 0)) {
                    FormCreatePageBean createBean = new FormCreatePageBean(11);

                    FormCreateDataBean dataBean = new FormCreateDataBean();
                    if (!TextUtils.isEmpty(content.getText())) {
                        dataBean.setItemEtContent(content.getText());
                    }

                    ArrayList<FormImgBean> listImgs = new ArrayList<>();
                    // Index 0 of the image list is the add-button entry; submitArticle skips index
                    // 0 when it collects URLs.
                    FormImgBean addBean = new FormImgBean();
                    addBean.setAddSrc(true);
                    listImgs.add(addBean);
                    if (content.getImgs() != null) {
                        for (String url : content.getImgs()) {
                            // Empty URLs are skipped, so after the button the list holds only
                            // server images.
                            if (!TextUtils.isEmpty(url)) {
                                FormImgBean imgBean = new FormImgBean();
                                imgBean.setAddSrc(false);
                                imgBean.setUrl(url);
                                listImgs.add(imgBean);
                            }
                        }
                    }

                    dataBean.setImgs(listImgs);
                    createBean.setItemBean(dataBean);
                    pages.add(createBean);
                }
            }
        } else {
            // A new post starts with one section.
            pages.add(new FormCreatePageBean(11));
        }

        // The type-22 entry is appended after all sections in both modes.
        pages.add(new FormCreatePageBean(22));
        adapter.setPages(pages);
    }

    @Override
    public void onClick(View v) {
        if (v == btnDelete) {
            showConfirmDialog("确认删除此帖子？", true);
        } else if (v == saveView || v == publishView) {
            // Validation needs at least one type-11 section whose text is non-blank after
            // trimming; images alone do not pass.
            boolean isTextValid = false;
            for (FormCreatePageBean page : pages) {
                if (page.getPageType() == 11
                        && page.getItemBean() != null &&
                        page.getItemBean().getItemEtContent() != null &&
                        !TextUtils.isEmpty(page.getItemBean().getItemEtContent().trim())) {
                    isTextValid = true;
                    // U+FFFC placeholder characters in a valid section's text are replaced by the
                    // [图片] label before anything is sent.
                    if (page.getItemBean().getItemEtContent().contains("\ufffc")) {
                        page.getItemBean().setItemEtContent(page.getItemBean().getItemEtContent()
                                .replace("\ufffc", "[图片]"));
                    }
                }
            }

            if (isTextValid) {
                // Reset so this tap can submit even if an earlier attempt set the flag.
                articleSubmitted = false;
                loadingHelper.showLoading(loadingTag, remoteRequest, "正在上传...");

                // Each type-11 section with more than its add entry passes every non-button image
                // to uploadImage with its section and list indexes; local files go by absolute
                // path, uploaded images by URL. A section holding only the add entry calls
                // submitArticle straight away.
                for (int i = 0; i < pages.size(); i++) {
                    FormCreatePageBean page = pages.get(i);
                    if (page.getPageType() == 11
                            && page.getItemBean() != null) {
                        if (page.getItemBean().getImgs().size() > 1) {
                            for (int j = 0; j < page.getItemBean().getImgs().size(); j++) {
                                FormImgBean imgBean = page.getItemBean().getImgs().get(j);
                                if (imgBean != null && !imgBean.isAddSrc()) {
                                    String url = TextUtils.isEmpty(imgBean.getUrl()) ?
                                            imgBean.getFile().getAbsolutePath() : imgBean.getUrl();
                                    uploadImage(url, i, j);
                                }
                            }
                        } else {
                            submitArticle();
                        }
                    }
                }
            } else {
                if (loadingHelper != null) {
                    loadingHelper.dismissLoading();
                }
                CommonUtil.showToast(GroupFormCreateAct.this, "帖子内容不能为空！", 1000);
            }
        } else if (v == cancelView) {
            // The cancel text and the back icon both ask before discarding edits.
            showConfirmDialog(getString(R.string.main_give_up_edit_tip), false);
        } else if (v == btnBack) {
            showConfirmDialog(getString(R.string.main_give_up_edit_tip), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Camera capture result from openCamera: the shot is compressed and handed to the crop
            // activity, which comes back as request 18.
            case 17:
                if (resultCode == RESULT_OK) {
                    cropImage(ImageCompressor.compressImageDefault(getCameraFile().getAbsolutePath()));
                }
                break;

            // Crop result: the cropped image was written to the cached camera file, which is
            // appended as a new local image to the section at currentPagePos.
            case 18:
                if (resultCode == RESULT_OK) {
                    FormImgBean bean = new FormImgBean();
                    bean.setFile(getCameraFile());
                    pages.get(currentPagePos).getItemBean().getImgs().add(bean);
                    adapter.notifyDataSetChanged();
                }
                break;

            case 19:
                break;

            default:
                // Results with resultCode 100 for request codes 233 or 666 carry file paths under
                // SELECTED_PHOTOS; each becomes a local image in the current section. Every
                // default-branch result is also passed to the superclass.
                if (resultCode == 100 && (
                        requestCode == 233 || requestCode == 666)) {
                    ArrayList<String> photos = null;
                    if (data != null) {
                        photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    }

                    if (photos != null) {
                        for (String photoStr : photos) {
                            FormImgBean bean = new FormImgBean();
                            bean.setFile(new File(photoStr));
                            pages.get(currentPagePos).getItemBean().getImgs().add(bean);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    ArrayList<String> selectedPhotos;
    PhotoPickDialogFragment photoDialog;

    private void dismissPhotoDialog() {
        // isAdded skips dialogs not attached to the manager; state-loss dismissal lets this run
        // after onSaveInstanceState.
        if (photoDialog != null && photoDialog.isAdded()) {
            photoDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * maxCount limits only the gallery picker; the camera path adds one image without checking it.
     */
    private void showPhotoPicker(final int maxCount) {
        dismissPhotoDialog();
        photoDialog = new PhotoPickDialogFragment("添加图片");
        photoDialog.setPickListener(new PhotoPickDialogFragment.OnPhotoPickListener() {
            @Override
            public void onTakePicture() {
                // The gallery picker's own camera tile is turned off; capture goes through
                // onTakePhoto instead.
                PhotoPickerBuilder.builder().setMaxCount(maxCount).setOriginalPhotos(selectedPhotos).setShowCamera(false)
                        .setPreviewEnabled(true).start(GroupFormCreateAct.this);
                dismissPhotoDialog();
            }

            @Override
            public void onTakePhoto() {
                openCamera();
                dismissPhotoDialog();
            }
        });
        photoDialog.show(getActivity().getSupportFragmentManager(), "photo");
    }

    /**
     * srcPath is the compressed capture; the crop output is directed to getCameraFile(), which
     * case 18 later reads.
     */
    private void cropImage(String srcPath) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri outUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            File file = new File(srcPath);
            outUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            outUri = Uri.fromFile(new File(srcPath));
        }
        intent.setDataAndType(outUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        Uri cropUri = Uri.fromFile(getCameraFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 18);
    }

    private File cameraFile;

    /**
     * Lazily creates the capture file in the app image directory and makes its parent directories;
     * the same File is returned until openCamera clears the cache, so capture, crop output and the
     * appended image share one path.
     */
    private File getCameraFile() {
        if (cameraFile == null) {
            cameraFile = new File(AppDirectories.getInstance().getImageDir(),
                    new Random(1000L) + "form.jpg");
            cameraFile.getParentFile().mkdirs();
        }
        return cameraFile;
    }

    private void openCamera() {
        // Capture needs mounted external storage; otherwise a toast is shown and no camera starts.
        if (!CommonUtil.isSdCardMounted()) {
            CommonUtil.showToast(this, R.string.main_tips_no_sd_to_photo, Toast.LENGTH_SHORT);
            return;
        }
        Intent photoPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Clearing the cache gives each capture a fresh File object before its URI is built.
        cameraFile = null;
        Uri imgUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            imgUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", getCameraFile());
            photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            imgUri = Uri.fromFile(getCameraFile());
        }
        photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        startActivityForResult(photoPickerIntent, 17);
    }

    private void uploadImage(final String filePath, final int pagePos, final int innerPos) {
        // Images that already have an http URL need no upload; submitArticle is still called so
        // its completeness check can fire.
        if (!TextUtils.isEmpty(filePath) && filePath.startsWith("http")) {
            submitArticle();
            return;
        }

        // The upload endpoint is looked up by name and tagged with type=groupActivity and the
        // current user's uid.
        uploadUrl = UrlConfiguration.getElementByName("upload_event_image_url");
        uploadUrl += "?type=groupActivity&uid=" + UserManager.getInstance().getUser().getUid();

        File tempFile = new File(filePath);
        // 图片压缩，上传
        final String compressedPath = tempFile.length() >= (200 * 1024) ?
                ImageCompressor.compressImageDefault(filePath) : filePath;

        final HttpClient httpClient = new DefaultHttpClient();
        // Each image uploads on its own new thread, so several uploads run at once and finish in
        // any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BasicHttpContext localContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(uploadUrl);
                try {
                    ProgressEntity reqEntity = new ProgressEntity(new ProgressEntity.ProgressListener() {
                        @Override
                        public void onProgress(long progress) {

                        }
                    });

                    // The file is sent as a multipart part named data.
                    reqEntity.addPart("data", new FileBody(new File(compressedPath)));
                    httpPost.setEntity(reqEntity);
                    HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = httpResponse.getEntity();
                        String response = CommonUtil.readStreamToString(entity.getContent());
                        // The server URL is read from the url field of the JSON response.
                        String resultStr = new JSONObject(response).optString("url");
                        // If the URL is empty, the image keeps no URL, so submitArticle will treat
                        // the post as incomplete and will not send it.
                        if (!TextUtils.isEmpty(resultStr)) {
                            // Locks the activity, the same monitor as the synchronized
                            // submitArticle, so a concurrent completeness scan never sees a
                            // half-updated image; clearing the file and setting the url marks the
                            // image uploaded.
                            synchronized (GroupFormCreateAct.this) {
                                FormImgBean bean = pages.get(pagePos).getItemBean().getImgs().get(innerPos);
                                bean.setFile(null);
                                bean.setUrl(resultStr);
                                bean.setAddSrc(false);
                            }
                        }
                    } else {
                        // A non-200 status stops this image: no submit happens, the loading dialog
                        // is dismissed and an error toast is shown.
                        showUploadFailed();
                        return;
                    }

                    // Every successful upload calls submitArticle; only calls that find all images
                    // uploaded get past its check.
                    submitArticle();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a malformed JSON body, is reported the same way as
                    // a bad status.
                    showUploadFailed();
                } finally {
                    // The per-upload client's connections are released on every path, including
                    // the early return.
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread because upload threads call it.
     */
    private void showUploadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingHelper != null) {
                    loadingHelper.dismissLoading();
                }
                CommonUtil.showToast(GroupFormCreateAct.this, GroupFormCreateAct.this
                        .getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    /**
     * Synchronized because it is entered from the UI thread and from any number of upload threads.
     */
    private synchronized void submitArticle() {
        boolean isCompleted = true;
        // Labelled loop: the first local image still lacking a URL marks the post incomplete and
        // exits both loops.
        OUT:
        for (FormCreatePageBean page : pages) {
            if (page.getPageType() == 11
                    && page.getItemBean() != null) {
                for (FormImgBean imgBean : page.getItemBean().getImgs()) {
                    if (imgBean != null && !imgBean.isAddSrc() && TextUtils.isEmpty(imgBean.getUrl())) {
                        isCompleted = false;
                        break OUT;
                    }
                }
            }
        }

        if (isCompleted) {
            // Several callers can find the post complete; the flag lets only the first send it.
            if (articleSubmitted) {
                return;
            }
            articleSubmitted = true;
            ArticleCondition condition = new ArticleCondition();

            try {
                condition.setUid(UserManager.getInstance().getUser().getUid());

                // isSubmit becomes true only if some section has non-blank text; it decides
                // whether anything is sent.
                boolean isSubmit = false;
                ArrayList<Content> list = new ArrayList<>();
                for (FormCreatePageBean page : pages) {
                    if (page.getPageType() == 11
                            && page.getItemBean() != null) {
                        Content content = new Content();
                        if (page.getItemBean().getItemEtContent() != null &&
                                !TextUtils.isEmpty(page.getItemBean().getItemEtContent().trim())) {
                            content.setText(page.getItemBean().getItemEtContent());
                            isSubmit = true;
                        }

                        // urlList has one slot per entry after index 0: with [add, a, b] it has
                        // length 2 holding the URLs of a and b. A section with only the add entry
                        // yields length 0 and gets no imgs.
                        String[] urlList = new String[page.getItemBean().getImgs().size() - 1];
                        for (int i = 1; i < page.getItemBean().getImgs().size(); i++) {
                            if (!page.getItemBean().getImgs().get(i).isAddSrc()) {
                                urlList[i - 1] = page.getItemBean().getImgs().get(i).getUrl();
                            }
                        }
                        if (urlList.length > 0) {
                            content.setImgs(urlList);
                        }
                        list.add(content);
                    }
                }

                condition.setContent(list);
                if (isSubmit) {
                    // Edit mode reuses editCondition, replacing only its content, so its id goes
                    // out unchanged; without it the dialog is dismissed and nothing is sent.
                    if (isEdit) {
                        if (editCondition != null) {
                            editCondition.setContent(list);
                            updateArticle(editCondition);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingHelper != null) {
                                        loadingHelper.dismissLoading();
                                    }
                                }
                            });
                        }
                    } else {
                        addArticle(condition);
                    }
                } else {
                    // No section has text: the dialog is dismissed and the empty-post toast shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingHelper != null) {
                                loadingHelper.dismissLoading();
                            }
                            CommonUtil.showToast(GroupFormCreateAct.this, "帖子内容不能为空", 1000);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a post from condition: it is serialized with Gson into JSON held by an anonymous
     * entity that names form_article_add as host and uses POST.
     */
    private void addArticle(ArticleCondition condition) throws JSONException {
        // At most one create/update request stays pending; an earlier uncancelled one is cancelled
        // first.
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }

        final JSONObject jsonObject = new JSONObject(new Gson().toJson(condition));
        UrlDeclaredJsonEntity delayedEntity = new UrlDeclaredJsonEntity() {
            JSONObject json = jsonObject;

            @Override
            public String host() {
                return "form_article_add";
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

        pendingRequest = Network.getInstance().connect(delayedEntity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (loadingHelper != null) {
                    loadingHelper.dismissLoading();
                }

                String msg = result.optString("message");
                try {
                    // A missing code reads as -1 and counts as failure; on code 0 the activity
                    // returns result 121 and closes, otherwise the server message or a fallback
                    // string is toasted.
                    int code = result.optInt("code", -1);
                    if (code == 0) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.main_net_success);
                        }
                        GroupFormCreateAct.this.setResult(121);
                        GroupFormCreateAct.this.finish();
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.main_net_fail);
                        }
                        CommonUtil.showToast(GroupFormCreateAct.this, msg, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkError e) {
                // Network errors only dismiss the dialog; the user stays on the form with no
                // toast.
                if (loadingHelper != null) {
                    loadingHelper.dismissLoading();
                }
            }
        });
    }

    /**
     * Same flow as addArticle, but posts the edited condition under form_article_update.
     */
    private void updateArticle(ArticleUpdateCondition condition) throws JSONException {
        if (pendingRequest != null && !pendingRequest.isCanceled()) {
            pendingRequest.cancel();
        }

        final JSONObject jsonObject = new JSONObject(new Gson().toJson(condition));
        UrlDeclaredJsonEntity delayedEntity = new UrlDeclaredJsonEntity() {
            JSONObject json = jsonObject;

            @Override
            public String host() {
                return "form_article_update";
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

        pendingRequest = Network.getInstance().connect(delayedEntity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (loadingHelper != null) {
                    loadingHelper.dismissLoading();
                }

                String msg = result.optString("message");
                try {
                    int code = result.optInt("code", -1);
                    if (code == 0) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.main_net_success);
                        }
                        // On success, static refresh flags in three other screens' classes are
                        // raised and the activity finishes without setting a result, unlike create
                        // and delete.
                        FormDetailAct.setNeedRefresh(true);
                        FormDetailAct.needsReload = true;
                        GroupFormUserCenterAct.refreshNeeded = true;
                        CommentListFragment.needRefresh = true;
                        GroupFormCreateAct.this.finish();
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = getString(R.string.main_net_fail);
                        }
                        CommonUtil.showToast(GroupFormCreateAct.this, msg, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(NetworkError e) {
                if (loadingHelper != null) {
                    loadingHelper.dismissLoading();
                }
            }
        });
    }

    /**
     * Shows a two-button confirmation; the positive button deletes the post when isToDeleteForum
     * is true and otherwise closes the form, discarding edits.
     */
    private void showConfirmDialog(final String tips, final boolean isToDeleteForum) {
        // A dialog already shown under the same tag is dismissed first so only one stays visible.
        alertDialog = (EditDialogFragment)
                getSupportFragmentManager().findFragmentByTag("AlertDialogFragment");
        if (alertDialog != null) {
            alertDialog.dismissAllowingStateLoss();
        }

        alertDialog = EditDialogFragment.newInstance(getString(R.string.main_dlg_tips),
                tips, getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm));
        alertDialog.setActionListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
                if (isToDeleteForum) {
                    deleteArticle();
                } else {
                    finish();
                }
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });
        alertDialog.show(getSupportFragmentManager(), "AlertDialogFragment");
    }

    EditDialogFragment alertDialog;

    /**
     * Back press asks for confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        showConfirmDialog(getString(R.string.main_give_up_edit_tip), false);
    }

    /**
     * Deletes the edited post by id with a GET under form_article_delete; returns at once for new
     * posts, which have no editCondition.
     */
    private void deleteArticle() {
        if (editCondition == null) {
            return;
        }

        UrlDeclaredStringEntity entity = new UrlDeclaredStringEntity() {
            // articleId carries the RestfulUrlPlaceHolder annotation and holds the post id.
            @RestfulUrlPlaceHolder
            String articleId = editCondition.getId();

            @Override
            public String host() {
                return "form_article_delete";
            }

            @Override
            protected int method() {
                return HttpMethod.GET;
            }
        };

        Network.getInstance().connect(entity, new NetworkListener.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                // The response is mapped to BaseResponse; on success the activity returns result
                // 121 and closes, otherwise its message is toasted if it has one.
                BaseResponse response = new Gson().fromJson(result.toString(), BaseResponse.class);
                if (response != null && response.isSuccess()) {
                    GroupFormCreateAct.this.setResult(121);
                    GroupFormCreateAct.this.finish();
                } else {
                    if (response != null && !TextUtils.isEmpty(response.getMessage())) {
                        CommonUtil.showToast(GroupFormCreateAct.this, response.getMessage(), 1000);
                    }
                }
            }

            @Override
            public void onError(NetworkError e) {
                // Network errors show the connection-error toast and leave the form open.
                CommonUtil.showToast(GroupFormCreateAct.this, GroupFormCreateAct.this
                        .getString(R.string.main_net_connect_err), 1000);
            }
        });
    }

    /**
     * Opens this activity with request code 121; the condition is bundled only when non-null, and
     * onCreate reads it only when isEdit is also true.
     */
    public static void startEdit(BaseActivity act, boolean isEdit, ArticleUpdateCondition condition) {
        Intent intent = new Intent(act, GroupFormCreateAct.class);
        intent.putExtra("isEdit", isEdit);
        if (condition != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("articleUpdateCondition", condition);
            intent.putExtra("bundleKey", bundle);
        }

        act.startActivityForResult(intent, 121);
    }
}
