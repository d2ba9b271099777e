/*
 * Shows downloaded audio as a three-column grid, one entry per audio id, read from the local
 * download database on a single background thread each time the fragment resumes. The mode, taken
 * from the arguments written by newInstance or from setMode, decides whether the delete button is
 * shown. It also decides whether tapping an entry opens its detail screen (1) or toggles its
 * selection (2). The delete button asks for confirmation, then removes every database row and
 * stored file of each selected audio and drops it from audioList, the list the adapter displays.
 * audioList is written only by the load task's onPostExecute and by the confirmation's positive
 * button, both on the UI thread.
 */
package com.ixletia.ui.view.main;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.bean.AudioMusic;
import com.ixletia.db.helper.AudioDownloadOpenHelper;
import com.ixletia.ui.adapter.AudioMusicAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import greendao.robot.AudioDownload;
import greendao.robot.AudioDownloadDao;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.CommonUtil;
import utils.LoadingTask;

public class AudioDownloadListFragment extends BaseFragment implements View.OnClickListener {
    RecyclerView recyclerView;
    LinearLayout deleteButton;
    AudioMusicAdapter adapter;
    /**
     * Single-thread executor made in onViewCreated and shut down in onDestroyView, so load tasks
     * run one after another and a recreated view gets a fresh one.
     */
    Executor executor;
    LoadingTask loadTask;
    /**
     * Entries currently shown by the adapter; null until the first load finishes, and each entry's
     * select flag marks it for deletion in mode 2.
     */
    ArrayList<AudioMusic> audioList;
    AudioDownloadOpenHelper dbHelper;
    MessageDialogFragment confirmDialog;
    /**
     * 1 hides the delete button and opens details on tap; 2 shows it and toggles selection on tap;
     * any other value leaves the button as laid out and makes taps do nothing here.
     */
    int mode = 0;

    /**
     * Stores the mode under "type_data_fragment", which onCreate reads back, so the mode is
     * restored when the fragment is recreated from its arguments.
     */
    public static AudioDownloadListFragment newInstance(int type) {
        AudioDownloadListFragment audioMusicFragment = new AudioDownloadListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_data_fragment", type);
        audioMusicFragment.setArguments(bundle);
        return audioMusicFragment;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance passes the mode as an argument; a fragment made without one keeps the mode
        // given through setMode.
        if (getArguments() != null) {
            mode = getArguments().getInt("type_data_fragment", mode);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recyclerview_normal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        deleteButton = (LinearLayout) view.findViewById(R.id.tv_del);
        createExecutor();
        setupList();
    }

    private void createExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    private void setupList() {
        deleteButton.setOnClickListener(this);
        if(mode == 1){
            deleteButton.setVisibility(View.GONE);
        }else if(mode == 2){
            deleteButton.setVisibility(View.VISIBLE);
        }
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(mGridLayoutManager);
        adapter = new AudioMusicAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter gets the mode here and again after every load in onPostExecute.
        adapter.setMode(mode);
        adapter.setSelectListener(new SelectListener<AudioMusic>() {
            @Override
            public void onSelect(AudioMusic data) {
                if(mode == 1){
                    String audioId = data.getAudioId();
                    String title = data.getAudioTitle();
                    String time = data.getCreateTime();
                    if (!TextUtils.isEmpty(audioId)) {
                        AudioListDetailAct.startFromShelf(getContext(), audioId, title, time, true);
                    }
                }else if(mode == 2){
                    // Finds the shown entry with the same audio id, flips its select flag and
                    // redraws only that row; only the first match is changed.
                    if (audioList != null) {
                        for (int i = 0; i < audioList.size(); i++) {
                            if (audioList.get(i).getAudioId().equals(data.getAudioId())) {
                                audioList.get(i).setSelect(!data.isSelect());
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Created lazily on first use, by the load task or by deletion, and reused afterwards.
     */
    private AudioDownloadOpenHelper getDbHelper(){
        if(dbHelper == null){
            dbHelper = new AudioDownloadOpenHelper();
        }
        return dbHelper;
    }

    /**
     * Cancels any previous load so only the newest task's result replaces the list; the new task
     * runs on the single-thread executor.
     */
    public void loadAudioList() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadingTask(getFragmentManager(), null) {

            @Override
            protected Object doInBackground(Object[] params) {
                return queryAudios(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                // Forwards to the typed overload below so the list update lives in one place.
                onPostExecute((ArrayList<AudioMusic>) result);
            }

            protected ArrayList<AudioMusic> queryAudios(Object... params) {
                ArrayList<AudioMusic> result = null;
                try {
                    // The list is built locally, and onPostExecute stores it in the field on the
                    // UI thread. An early null return still shows an empty list.
                    ArrayList<AudioMusic> list = new ArrayList<>();
                    result = list;
                    if (getDbHelper().getDao() == null) return null;
                    // Keeps, for each AudioId, only the row with the greatest RankId, so an audio
                    // downloaded several times appears once; e.g. rows (a,1), (a,3), (b,2) give
                    // the a row with RankId 3 and the b row.
                    String sql = "select * from AUDIO_DOWNLOAD  where " + AudioDownloadDao.Properties.RankId.columnName
                            + " in (select max(" + AudioDownloadDao.Properties.RankId.columnName
                            + ")   from AUDIO_DOWNLOAD group by " + AudioDownloadDao.Properties.AudioId.columnName + ")";
                    Cursor cursor = getDbHelper().getDao().getDatabase().rawQuery(sql,null);
                    try{
                        if(cursor.moveToFirst()){
                            do {
                                AudioMusic audio = new AudioMusic();
                                // Columns are read by position (1, 2, 3 and 6), so this relies on
                                // the column order of AUDIO_DOWNLOAD.
                                audio.setAudioId(cursor.getString(1));
                                audio.setAudioTitle(cursor.getString(2));
                                audio.setCoverImage(cursor.getString(3));
                                audio.setCreateTime(cursor.getString(6));
                                list.add(audio);
                            }while (cursor.moveToNext());
                        }
                    }catch (Exception e){

                    }finally {
                        // Closing in finally frees the cursor whether reading finished or failed
                        // midway; a failure keeps the entries read so far.
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            protected void onPostExecute(ArrayList<AudioMusic> audioList) {
                super.onPostExecute(audioList);
                // A null result becomes an empty list, so after any finished load onClick and the
                // selection loop have a list to walk.
                AudioDownloadListFragment.this.audioList = audioList != null ? audioList : new ArrayList<AudioMusic>();
                adapter.setMusics(AudioDownloadListFragment.this.audioList);
                adapter.setMode(mode);
                adapter.notifyDataSetChanged();
            }
        };
        loadTask.executeOnExecutor(executor, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_del:
                boolean isSelect = false;
                // Only checks whether any entry is selected; the deletion itself runs in the
                // dialog's positive button.
                for (AudioMusic audio:audioList){
                    if (audio.isSelect()){
                        isSelect = true;
                        break;
                    }
                }
                if(isSelect) {
                    showDeleteConfirm();
                }else{
                    CommonUtil.showToast(v.getContext(), "没有选中记录", 1000);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the grid matches the database each time the screen returns.
        loadAudioList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pending load is cancelled here; onResume starts a new one.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The cast below holds because createExecutor always assigns a newSingleThreadExecutor.
        super.onDestroyView();
        ((ExecutorService) executor).shutdown();
    }

    private void showDeleteConfirm() {
        // An earlier dialog under the same tag is dismissed first, so two confirmations aren't
        // stacked.
        confirmDialog = (MessageDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("tag_tips_vote");
        if (confirmDialog != null) {
            confirmDialog.dismissAllowingStateLoss();
        }

        confirmDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_del_confirm), getString(R.string.main_delete_select_book),
                getString(R.string.main_dlg_cancel), getString(R.string.main_dlg_confirm),
                true);
        confirmDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onPositive(DialogFragment dialog) {
                ArrayList<AudioMusic> temp = audioList;
                if (temp != null) {
                    // Example: [A selected, B selected, C]: A is removed and i steps back to 0, B
                    // is removed the same way, then C at index 0 is kept and the loop ends.
                    for (int i = 0; i < temp.size(); i++) {
                        if (temp.get(i).isSelect()) {
                            // If the DAO is unavailable the entry stays in the list and nothing is
                            // deleted for it.
                            if (getDbHelper().getDao() != null) {
                                // All rows for the audio id are fetched, not just the one shown,
                                // so every download of that audio is removed.
                                ArrayList<AudioDownload> audioDownLoads = (ArrayList<AudioDownload>) getDbHelper().getDao().queryBuilder().where(AudioDownloadDao.Properties.AudioId.eq(temp.get(i).getAudioId()))
                                        .list();
                                if (audioDownLoads != null) {
                                    for (int j = 0; j < audioDownLoads.size(); j++) {
                                        deleteDownload(audioDownLoads.get(j));
                                    }
                                }
                                audioList.remove(i);
                                // the next entry moved into this index
                                i--;
                            }
                        }
                    }
                }
                // One full refresh after the loop, since several positions may have shifted.
                adapter.notifyDataSetChanged();
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.show(getActivity().getSupportFragmentManager(), "tag_tips_vote");
    }

    /**
     * The database record goes before the file; an error while deleting the file, such as a null
     * path making the File constructor throw, is printed and the record stays deleted.
     */
    private void deleteDownload(AudioDownload download){
        /**
         * 删除数据库中的记录
         * */
        getDbHelper().delete(download);
        /**
         * 删除存储卡中的文件
         * */
        try {
            File file = new File(download.getSubAudioDownPath());
            // Only an existing regular file is deleted; a directory at that path is left in place.
            if(file.exists()&&file.isFile()){
                file.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
