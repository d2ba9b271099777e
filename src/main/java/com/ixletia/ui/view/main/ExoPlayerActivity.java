/*
 * Plays locally downloaded audio sub-tracks with ExoPlayer and keeps per-track listening progress
 * in greenDAO helpers. initViews reads the audio id, rank, task id and rank list from the intent,
 * builds a rank-sorted list of records for the matching downloads, and picks the current record
 * and download; preparePlayer then builds a player seeked to the saved position. setPlaying turns
 * play and pause into wall-clock seconds in playedTime. The track buttons, back, the broadcast and
 * the end of playback fold playedTime into the current record and point entry before rebuilding
 * the player, so currentRecord must be set before preparePlayer reads it.
 */
package com.ixletia.ui.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.UserManager;
import com.ixletia.db.helper.AudioDownloadOpenHelper;
import com.ixletia.db.helper.AudioRecordForPointHelper;
import com.ixletia.db.helper.AudioRecordOpenHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import org.greenrobot.greendao.query.WhereCondition;

import greendao.robot.AudioDownload;
import greendao.robot.AudioDownloadDao;
import greendao.robot.AudioRecord;
import greendao.robot.AudioRecordForPoint;
import greendao.robot.User;
import ui.widget.FrescoImageLoader;
import utils.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One onClick handles the back, play/pause, previous and next buttons, all registered in
 * initViews.
 */
public class ExoPlayerActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView, startTimeView, endTimeView, nameView;
    ImageView leftButton, playButton, playLeftButton, playRightButton, taskIcon;
    SeekBar seekBar;

    /**
     * Created on first use in startProgressUpdates and reused for every later progress loop.
     */
    private Handler progressHandler;
    /**
     * Replaced by each preparePlayer call; the callers release the previous instance before or
     * after building the new one.
     */
    private SimpleExoPlayer player;
    SimpleDraweeView coverView;

    AudioDownloadOpenHelper downloadHelper;
    AudioRecordOpenHelper recordHelper;
    AudioRecordForPointHelper pointHelper;
    /**
     * The track now loaded, the record that collects its progress and its point entry; the
     * buttons, the end-of-track branch and the save paths all read and replace these three
     * together.
     */
    AudioDownload currentDownload;
    AudioRecord currentRecord;
    AudioRecordForPoint currentPoint;

    /**
     * One record per downloaded sub-track whose rank is in rankList, sorted by numeric rank;
     * previous and next step through this list with wrap-around.
     */
    ArrayList<AudioRecord> records;

    ArrayList<AudioDownload> downloads;
    /**
     * Comes from the intent; when it is null no records are built at all.
     */
    ArrayList<Integer> rankList;

    /**
     * audioId and rank are joined as text to key the download and point entries, e.g. audioId "a"
     * with rank 3 gives "a3".
     */
    String audioId;
    int rank;

    User user;

    /**
     * Lazy getters: each helper is built on first use and the same instance is returned
     * afterwards.
     */
    private AudioRecordForPointHelper getPointHelper() {
        if (pointHelper == null) {
            pointHelper = new AudioRecordForPointHelper();
        }
        return pointHelper;
    }

    private AudioDownloadOpenHelper getDownloadHelper() {
        if (downloadHelper == null) {
            downloadHelper = new AudioDownloadOpenHelper();
        }
        return downloadHelper;
    }

    private AudioRecordOpenHelper getRecordHelper() {
        if (recordHelper == null) {
            recordHelper = new AudioRecordOpenHelper();
        }
        return recordHelper;
    }

    /**
     * initViews must run first because it sets currentDownload and currentRecord, which
     * playCurrentFile and preparePlayer read.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_exoplayer);
        initViews();

        playCurrentFile();

    }


    /**
     * Registered in initViews for the "broadcast_tag_exo" action and unregistered in onDestroy; a
     * matching broadcast saves progress and rebuilds the player paused.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String action=intent.getAction();
                if(!TextUtils.isEmpty(action)){
                    // Null intents and empty actions are ignored; only this exact action string
                    // triggers the save.
                    if(action.equals("broadcast_tag_exo")){

                        savePlaybackProgress();

                    }
                }}
        }

    };

    private void initViews() {

        audioId = getIntent().getStringExtra("audio_id_type");
        // The rank defaults to 0 when the extra is absent.
        rank = getIntent().getIntExtra("rank_type", 0);

        // getStringExtra returns null when the extra is missing, replacing the "" default;
        // concatenated into keys it then reads "null", and TextUtils.isEmpty treats it as empty.
        taskId = getIntent().getStringExtra("task_id_type");

        rankList = getIntent().getIntegerArrayListExtra("rank_list_type");

        titleView = (TextView) findViewById(R.id.tv_title);

        startTimeView = (TextView) findViewById(R.id.tv_time_start);

        endTimeView = (TextView) findViewById(R.id.tv_time_end);

        leftButton = (ImageView) findViewById(R.id.iv_left);

        playButton = (ImageView) findViewById(R.id.iv_play);

        playLeftButton = (ImageView) findViewById(R.id.iv_play_left);

        playRightButton = (ImageView) findViewById(R.id.iv_play_right);

        coverView = (SimpleDraweeView) findViewById(R.id.draweeview_image);

        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        nameView = (TextView) findViewById(R.id.tv_name);

        taskIcon = (ImageView) findViewById(R.id.iv_tab);

        playButton.setOnClickListener(this);
        playLeftButton.setOnClickListener(this);
        playRightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // The user's uid starts every record key below, so the user must be present before this
        // point.
        user = UserManager.getInstance().getUser();

        if (records == null) {
            records = new ArrayList<>();
        }

        // Fetches every stored download for this audio id; the empty WhereCondition array only
        // fills the varargs parameter.
        downloads = (ArrayList<AudioDownload>) getDownloadHelper().getDao().queryBuilder().where(AudioDownloadDao.Properties.AudioId.eq(audioId), new WhereCondition[0]).list();

        if (downloads != null) {
            for (int i = 0; i < downloads.size(); i++) {

                // A sub-track is kept only when its rank, parsed as an int, is listed in rankList;
                // a non-numeric rank throws. The stored record key is uid + taskId + audioId +
                // rank, e.g. uid "7", task "t", audio "a", rank "2" gives "7ta2".
                if (rankList != null && rankList.contains(Integer.parseInt(downloads.get(i).getSubAudioRank()))) {
                    AudioRecord record = getRecordHelper().load(user.getUid() + taskId + downloads.get(i).getAudioId() + downloads.get(i).getSubAudioRank());
                    if (record == null) {
                        // A record not yet stored starts with zero progress and the download's
                        // total time; its rankId is uid + audioId + rank, without the task id.
                        record = new AudioRecord();
                        record.setTotalTime(Double.parseDouble(downloads.get(i).getSubAudioTotalTime()));
                        record.setAudioRank(downloads.get(i).getSubAudioRank());
                        record.setAudioId(downloads.get(i).getAudioId());
                        record.setUserId(user.getUid());
                        record.setRankId(user.getUid() + downloads.get(i).getAudioId() + downloads.get(i).getSubAudioRank());
                        // Creation time is whole seconds since the epoch, kept as text.
                        record.setCreateTime("" + System.currentTimeMillis() / 1000);
                        record.setActualTime(0);
                        record.setCurrentTime("0");
                        record.setEffectiveTime(0);
                        record.setTaskId(taskId);
                    }

                    records.add(record);
                }
            }
        }


        // Previous and next are enabled when more than one download exists for this audio id; this
        // counts downloads, not the filtered records. With none, neither branch runs and the
        // buttons keep their layout state.
        if (downloads != null && downloads.size() > 1) {
            playLeftButton.setEnabled(true);
            playRightButton.setEnabled(true);
            playLeftButton.setImageResource(R.drawable.ic_play_left_light);
            playRightButton.setImageResource(R.drawable.ic_play_right_light);

        } else if (downloads != null && downloads.size() == 1) {
            playLeftButton.setEnabled(false);
            playRightButton.setEnabled(false);
            playLeftButton.setImageResource(R.drawable.ic_play_left);
            playRightButton.setImageResource(R.drawable.ic_play_right);

        }
        // Ranks are compared as numbers, so "2" sorts before "10".
        // Previous and next below walk this order.
        Collections.sort(records, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareRecordRank((AudioRecord) o1, (AudioRecord) o2);
            }

            public int compareRecordRank(AudioRecord o1, AudioRecord o2) {
                return Integer.valueOf(o1.getAudioRank()).compareTo(Integer.valueOf(o2.getAudioRank()));
            }
        });

        // Loaded by audioId + rank; title, name, cover and file path all come from this download,
        // so it must exist under that key.
        currentDownload = getDownloadHelper().load(audioId + rank);

        // A stored record is looked up under uid + taskId + audioId + rank. With none stored, the
        // record built above for this rank is used.
        currentRecord = getRecordHelper().load(user.getUid() + taskId + audioId + rank);
        if (currentRecord == null) {
            // Scans every record and keeps the last one whose rank text equals the requested rank;
            // with no match currentRecord stays null.
            for (AudioRecord record : records) {
                if (record.getAudioRank().equals(rank + "")) {
                    currentRecord = record;
                }
            }
        }

        // A point entry for this track is written with a zero counter each time the screen opens.
        currentPoint = new AudioRecordForPoint(audioId + rank, audioId, rank + "", 0L);
        getPointHelper().insertOrReplace(currentPoint);

        titleView.setText(currentDownload.getAudioTitle());

        nameView.setText(currentDownload.getSubAudioName());

        FrescoImageLoader.loadImage(currentDownload.getCoverImage(), coverView);

        // Total time is in seconds, so the seek bar's range is whole seconds, the same unit the
        // progress loop uses.
        endTimeView.setText(TimeUtil.formatMinutesSeconds(currentRecord.getTotalTime()));

        seekBar.setMax((int) currentRecord.getTotalTime());

        // The saved position is decimal seconds as text; "75.0" shows as formatted time and sets
        // progress to 75.
        if (!TextUtils.isEmpty(currentRecord.getCurrentTime())) {

            startTimeView.setText(TimeUtil.formatMinutesSeconds(Double.parseDouble(currentRecord.getCurrentTime())));

            seekBar.setProgress((int) Double.parseDouble(currentRecord.getCurrentTime()));

        } else {
            startTimeView.setText("00:00");
            seekBar.setProgress(0);
        }

        // The task icon is hidden if either the record's task id or this screen's task id is
        // empty. Otherwise the finished icon shows only when the record belongs to this audio id
        // and its effective time equals its total within 1e-6. The same block repeats after every
        // track change.
        if (TextUtils.isEmpty(currentRecord.getTaskId()) || TextUtils.isEmpty(taskId)) {

            taskIcon.setVisibility(View.GONE);

        } else {
            if (currentRecord.getAudioId().equals(audioId) && Math.abs(currentRecord.getTotalTime() - currentRecord.getEffectiveTime()) < 0.000001) {
                taskIcon.setVisibility(View.VISIBLE);
                taskIcon.setImageResource(R.drawable.iv_audio_task_finished);
            } else {
                taskIcon.setVisibility(View.VISIBLE);
                taskIcon.setImageResource(R.drawable.iv_audio_task);
            }
        }

        // Any failure to register is swallowed, and the broadcast then never reaches this screen.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("broadcast_tag_exo");
            registerReceiver(receiver, filter);

        } catch (Exception e) {
        }

    }


    private void playCurrentFile() {

        // Plays the file at the current download's stored path.
        preparePlayer(Uri.fromFile(new File(currentDownload.getSubAudioDownPath())));
    }

    private void preparePlayer(Uri videoUri) {
        // A new player is built on every call and given the shared listener, so a listener from a
        // released player is not carried over.
        player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
        player.addListener(playerListener);

        DataSpec dataSpec = new DataSpec(videoUri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            // The file is opened once and closed again, so the player opens its own handle. A
            // failed open is only logged.
            fileDataSource.open(dataSpec);
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };
        // The location is the file's own URI. The factory hands back that same instance every
        // time, instead of a fresh one per request.
        ExtractorMediaSource audioSource = new ExtractorMediaSource(videoUri,
                factory, new DefaultExtractorsFactory(), null, null);

        // The seek applies the cast before the multiplication: a saved "75.6" becomes 75 and then
        // 75000 ms.
        player.prepare(audioSource);

        if (!TextUtils.isEmpty(currentRecord.getCurrentTime())) {

            player.seekTo((long) Double.parseDouble(currentRecord.getCurrentTime()) * 1000);

        } else {
            player.seekTo(0);
        }

        // Finishing up...
        setupControls();
    }

    /**
     * Runs after every prepare, so the seek listener and range are set up again for each new
     * player.
     */
    private void setupControls() {
        // Give focus to the play/pause button.
        focusPlayButton();

        // Set up the seek bar for jumping within the track
        initSeekBar();
    }


    private void focusPlayButton() {
        playButton.requestFocus();
    }

    /**
     * Tracks the play state last requested through setPlaying; the progress loop stops once it
     * turns false.
     */
    private boolean playing = false;

    /**
     * The argument is the requested play state. Playing stamps startTime in epoch seconds; pausing
     * adds now minus startTime to playedTime, e.g. start at 1000 and pause at 1042 adds 42.
     */
    private void setPlaying(final boolean clearNotification) {

        playing = clearNotification;

        player.setPlayWhenReady(clearNotification);

        // The player's flag is read back right after being set, so this follows the argument.
        if (player.getPlayWhenReady()) {

            startTime = System.currentTimeMillis() / 1000;
            Log.i("wwwwwww", "ww" + player.getDuration());
        } else {

            pauseTime = System.currentTimeMillis() / 1000;
            playedTime = playedTime + pauseTime - startTime;

        }
        if (!playing) {
            playButton.setImageResource(R.drawable.ic_music_play);

        } else {
            // Progress updates are started only when play is requested; pausing just swaps the
            // icon.
            startProgressUpdates();

            playButton.setImageResource(R.drawable.ic_music_pause);
        }
    }

    /**
     * Positions come from the player in ms and are cut to whole seconds; the int cast applies
     * before the division, e.g. 180500 ms gives 180.
     */
    private void startProgressUpdates() {
        seekBar.setMax((int) player.getDuration() / 1000);
        int progress = (int) player.getCurrentPosition() / 1000;
        seekBar.setProgress(progress);


        if (progressHandler == null) {
            progressHandler = new Handler();
        }

        // Each call posts another self-reposting runnable, and nothing removes earlier ones; every
        // loop ends only when playing turns false or the player is null, and while running it
        // reposts after 1 ms.
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null && playing) {

                    seekBar.setMax((int) player.getDuration() / 1000);
                    int progress = (int) player.getCurrentPosition() / 1000;
                    seekBar.setProgress(progress);
                    if (player.getCurrentPosition() >= 0) {

                        startTimeView.setText(TimeUtil.formatMinutesSeconds((double) (player.getCurrentPosition() / 1000)));
                    }
                    progressHandler.postDelayed(this, 1);
                }
            }
        });
    }

    private void initSeekBar() {
        seekBar.requestFocus();

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }

                // Seeking happens only when both task ids are empty or the track is fully counted,
                // e.g. with task "t" and 30 of 180 seconds effective, the bar moves but the player
                // does not.
                if ((!TextUtils.isEmpty(currentRecord.getTaskId()) || !TextUtils.isEmpty(taskId)) && Math.abs(currentRecord.getEffectiveTime() - currentRecord.getTotalTime()) > 0.000001) {
                    // A task track that has not been fully listened to cannot be seeked.
                } else {
                    // Progress is in seconds, so it is scaled to ms for the player.
                    player.seekTo(progress * 1000);
                }

            }
        });

        seekBar.setMax(0);
        // The range is reset to the player's duration in whole seconds, matching the seconds
        // passed to seekTo.
        seekBar.setMax((int) player.getDuration() / 1000);
    }


    /**
     * Listening seconds of the current session, measured by wall clock between play and pause; the
     * save paths add it to the record's actual time and the point counter, then reset it to 0.
     */
    private long playedTime = 0;

    private long startTime = 0;
    private long pauseTime = 0;

    /**
     * Shared by every player preparePlayer builds; each path removes it before releasing a player.
     */
    private ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            Log.i("MainActivity", "onTimelineChanged");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.i("MainActivity", "onTracksChanged");
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i("MainActivity", "onLoadingChanged");

            Log.i("wwwwwww", "www" + player.getDuration());
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i("MainActivity", "onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady) + " playbackState = " + playbackState);
            switch (playbackState) {
                case ExoPlayer.STATE_ENDED:
                    Log.i("MainActivity", "Playback ended!");


                    // The finished player is released before the record is updated, and a new one
                    // is built at the end of this branch.
                    player.seekTo(0);
                    player.removeListener(playerListener);
                    player.release();

                    // Playback ended without a pause, so the last stretch is counted here first.
                    pauseTime = System.currentTimeMillis() / 1000;
                    playedTime = playedTime + pauseTime - startTime;

                    // A track not yet fully counted gets effective and actual time set to the
                    // total, without adding playedTime; an already complete one keeps its
                    // effective time and adds playedTime to actual time. Either way process is
                    // effective * 100 / total, e.g. 180 of 180 gives 100.
                    if (Math.abs(currentRecord.getTotalTime() - currentRecord.getEffectiveTime()) > 0.000001) {
                        currentRecord.setEffectiveTime(currentRecord.getTotalTime());
                        currentRecord.setActualTime(currentRecord.getTotalTime());
                        currentRecord.setCurrentTime("0");
                        currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
                    } else {
                        currentRecord.setEffectiveTime(currentRecord.getTotalTime());
                        currentRecord.setActualTime(currentRecord.getActualTime() + playedTime);
                        currentRecord.setCurrentTime("0");
                        currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
                    }
                    currentRecord.setTaskId(taskId);

                    getRecordHelper().insertOrReplace(currentRecord);

                    // The point counter grows by playedTime if an entry exists, then is read again
                    // and created with a zero counter if still missing.
                    currentPoint = getPointHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());

                    if (currentPoint != null) {

                        currentPoint.setT(currentPoint.getT() + playedTime);
                        getPointHelper().insertOrReplace(currentPoint);

                    }
                    currentPoint = getPointHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());

                    if (currentPoint == null) {
                        currentPoint = new AudioRecordForPoint(currentRecord.getAudioId() + currentRecord.getAudioRank(), currentRecord.getAudioId(), currentRecord.getAudioRank(), 0L);
                        getPointHelper().insertOrReplace(currentPoint);

                    }

                    nameView.setText(currentDownload.getSubAudioName());
                    endTimeView.setText(TimeUtil.formatMinutesSeconds(currentRecord.getTotalTime()));
                    seekBar.setMax((int) currentRecord.getTotalTime());

                    if (!TextUtils.isEmpty(currentRecord.getCurrentTime())) {
                        startTimeView.setText(TimeUtil.formatMinutesSeconds(Double.parseDouble(currentRecord.getCurrentTime())));
                        seekBar.setProgress((int) Double.parseDouble(currentRecord.getCurrentTime()));
                    } else {
                        startTimeView.setText("00:00");
                        seekBar.setProgress(0);
                    }


                    if (TextUtils.isEmpty(currentRecord.getTaskId()) || TextUtils.isEmpty(taskId)) {

                        taskIcon.setVisibility(View.GONE);

                    } else {
                        if (currentRecord.getAudioId().equals(audioId) && Math.abs(currentRecord.getTotalTime() - currentRecord.getEffectiveTime()) < 0.000001) {
                            taskIcon.setVisibility(View.VISIBLE);
                            taskIcon.setImageResource(R.drawable.iv_audio_task_finished);
                        } else {
                            taskIcon.setVisibility(View.VISIBLE);
                            taskIcon.setImageResource(R.drawable.iv_audio_task);
                        }
                    }

                    // Because the saved position was set to "0", the rebuilt player on the same
                    // file seeks to the start and stays paused.
                    File file = new File(currentDownload.getSubAudioDownPath());

                    preparePlayer(Uri.fromFile(file));
                    setPlaying(false);
                    // This is cleared after the new player is paused, so the next session counts
                    // from zero.
                    playedTime = 0;
                    Log.i("wwwwwww", "w" + player.getDuration());
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    Log.i("MainActivity", "Playback buffering!");
                    break;
                // Ready is reached after the first prepare and again after seeks, and each time
                // the player's duration, in whole seconds, overwrites the stored total, e.g.
                // 180500 ms stores 180.
                case ExoPlayer.STATE_READY:
                    Log.i("MainActivity", "going!" + System.currentTimeMillis());
                    Log.i("wwwwwww", "wwwww" + player.getDuration());
                    if (player != null && player.getDuration() > 0) {
                        if (currentRecord != null) {
                            currentRecord.setTotalTime(player.getDuration() / 1000);
                            currentRecord.setTaskId(taskId);
                            getRecordHelper().insertOrReplace(currentRecord);
                        }
                        if (currentDownload != null) {
                            currentDownload.setSubAudioTotalTime("" + player.getDuration() / 1000);

                            getDownloadHelper().insertOrReplace(currentDownload);

                        }
                    }
                    // Starts a progress loop here too; it only runs on while playing is true.
                    startProgressUpdates();

                    break;
                case ExoPlayer.STATE_IDLE:
                    Log.i("MainActivity", "ExoPlayer idle!");
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.i("MainActivity", "onPlaybackError: " + error.getMessage());


        }

        @Override
        public void onPositionDiscontinuity() {
            Log.i("MainActivity", "onPositionDiscontinuity");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_play:
                setPlaying(!playing);
                break;
            // Pausing first adds the running session to playedTime. When any time was played the
            // record is saved: an incomplete track takes the position as effective, actual and
            // saved time, e.g. 95400 ms of 180 s gives 95 and process about 52.8; a complete one
            // keeps its effective time and adds playedTime to actual time.
            case R.id.iv_play_left:
                if (player.getPlayWhenReady()) {
                    setPlaying(false);
                }

                if (playedTime > 0) {
                    if (Math.abs(currentRecord.getTotalTime() - currentRecord.getEffectiveTime()) > 0.000001) {
                        currentRecord.setEffectiveTime(player.getCurrentPosition() / 1000);
                        currentRecord.setActualTime(player.getCurrentPosition() / 1000);
                        currentRecord.setCurrentTime(player.getCurrentPosition() / 1000 + "");
                        currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
                    } else {
                        currentRecord.setEffectiveTime(currentRecord.getTotalTime());
                        currentRecord.setActualTime(currentRecord.getActualTime() + playedTime);
                        currentRecord.setCurrentTime(player.getCurrentPosition() / 1000 + "");
                        currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
                    }
                    currentRecord.setTaskId(taskId);

                    getRecordHelper().insertOrReplace(currentRecord);

                    currentPoint = getPointHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());
                    if (currentPoint != null) {
                        currentPoint.setT(currentPoint.getT() + playedTime);
                        getPointHelper().insertOrReplace(currentPoint);
                    }

                }

                // Finds the current rank and steps back one, wrapping from the first record to the
                // last. When no download is stored for the chosen record the scan goes on, and
                // currentDownload keeps the previous track.
                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).getAudioRank().equals(currentRecord.getAudioRank())) {

                        if (i > 0) {
                            currentRecord = records.get(i - 1);
                        } else {
                            currentRecord = records.get(records.size() - 1);
                        }

                        if (getDownloadHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank()) != null) {
                            currentDownload = getDownloadHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());
                            break;
                        }
                    }
                }


                currentPoint = getPointHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());

                if (currentPoint == null) {
                    currentPoint = new AudioRecordForPoint(currentRecord.getAudioId() + currentRecord.getAudioRank(), currentRecord.getAudioId(), currentRecord.getAudioRank(), 0L);
                    getPointHelper().insertOrReplace(currentPoint);

                }

                nameView.setText(currentDownload.getSubAudioName());
                endTimeView.setText(TimeUtil.formatMinutesSeconds(currentRecord.getTotalTime()));
                seekBar.setMax((int) currentRecord.getTotalTime());

                if (!TextUtils.isEmpty(currentRecord.getCurrentTime())) {
                    startTimeView.setText(TimeUtil.formatMinutesSeconds(Double.parseDouble(currentRecord.getCurrentTime())));
                    seekBar.setProgress((int) Double.parseDouble(currentRecord.getCurrentTime()));
                } else {
                    startTimeView.setText("00:00");
                    seekBar.setProgress(0);
                }


                if (TextUtils.isEmpty(currentRecord.getTaskId()) || TextUtils.isEmpty(taskId)) {

                    taskIcon.setVisibility(View.GONE);

                } else {
                    if (currentRecord.getAudioId().equals(audioId) && Math.abs(currentRecord.getTotalTime() - currentRecord.getEffectiveTime()) < 0.000001) {
                        taskIcon.setVisibility(View.VISIBLE);
                        taskIcon.setImageResource(R.drawable.iv_audio_task_finished);
                    } else {
                        taskIcon.setVisibility(View.VISIBLE);
                        taskIcon.setImageResource(R.drawable.iv_audio_task);
                    }
                }

                // The session is cleared before the old player is released; the new one starts
                // paused at the chosen record's saved position.
                playedTime = 0;
                player.removeListener(playerListener);
                player.release();
                preparePlayer(Uri.fromFile(new File(currentDownload.getSubAudioDownPath())));

                break;
            // Same save as previous, then steps forward one record, wrapping from the last to the
            // first.
            case R.id.iv_play_right:
                if (player.getPlayWhenReady()) {
                    setPlaying(false);
                }
                if (playedTime > 0) {
                    if (Math.abs(currentRecord.getTotalTime() - currentRecord.getEffectiveTime()) > 0.000001) {
                        currentRecord.setEffectiveTime(player.getCurrentPosition() / 1000);
                        currentRecord.setActualTime(player.getCurrentPosition() / 1000);
                        currentRecord.setCurrentTime(player.getCurrentPosition() / 1000 + "");
                        currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
                    } else {
                        currentRecord.setEffectiveTime(currentRecord.getTotalTime());
                        currentRecord.setActualTime(currentRecord.getActualTime() + playedTime);
                        currentRecord.setCurrentTime(player.getCurrentPosition() / 1000 + "");
                        currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
                    }                    currentRecord.setTaskId(taskId);


                    getRecordHelper().insertOrReplace(currentRecord);
                    currentPoint = getPointHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());
                    if (currentPoint != null) {
                        currentPoint.setT(currentPoint.getT() + playedTime);
                        getPointHelper().insertOrReplace(currentPoint);
                    }

                }

                for (int i = 0; i < records.size(); i++) {
                    if (records.get(i).getAudioRank().equals(currentRecord.getAudioRank())) {
                        if (i < records.size() - 1) {
                            currentRecord = records.get(i + 1);
                        } else {
                            currentRecord = records.get(0);
                        }

                        if (getDownloadHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank()) != null) {
                            currentDownload = getDownloadHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());
                            break;
                        }
                    }

                }


                currentPoint = getPointHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());

                if (currentPoint == null) {
                    currentPoint = new AudioRecordForPoint(currentRecord.getAudioId() + currentRecord.getAudioRank(), currentRecord.getAudioId(), currentRecord.getAudioRank(), 0L);
                    getPointHelper().insertOrReplace(currentPoint);

                }
                nameView.setText(currentDownload.getSubAudioName());
                endTimeView.setText(TimeUtil.formatMinutesSeconds(currentRecord.getTotalTime()));
                seekBar.setMax((int) currentRecord.getTotalTime());

                if (!TextUtils.isEmpty(currentRecord.getCurrentTime())) {
                    seekBar.setProgress((int) Double.parseDouble(currentRecord.getCurrentTime()));
                    startTimeView.setText(TimeUtil.formatMinutesSeconds(Double.parseDouble(currentRecord.getCurrentTime())));
                } else {
                    startTimeView.setText("00:00");
                    seekBar.setProgress(0);
                }


                if (TextUtils.isEmpty(currentRecord.getTaskId()) || TextUtils.isEmpty(taskId)) {

                    taskIcon.setVisibility(View.GONE);

                } else {
                    if (currentRecord.getAudioId().equals(audioId) && Math.abs(currentRecord.getTotalTime() - currentRecord.getEffectiveTime()) < 0.000001) {
                        taskIcon.setVisibility(View.VISIBLE);
                        taskIcon.setImageResource(R.drawable.iv_audio_task_finished);
                    } else {
                        taskIcon.setVisibility(View.VISIBLE);
                        taskIcon.setImageResource(R.drawable.iv_audio_task);
                    }
                }

                playedTime = 0;
                player.removeListener(playerListener);
                player.release();
                preparePlayer(Uri.fromFile(new File(currentDownload.getSubAudioDownPath())));

                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        // Pausing here still adds to playedTime, but nothing writes it to the record on this path;
        // saving happens in onBackPressed, the buttons, the broadcast or the end of playback.
        super.onDestroy();

        if (player != null && player.getPlayWhenReady()) {
            setPlaying(false);
        }


        player.release();

        // Unregistering failures, such as when registration had failed, are swallowed.
        try {

            unregisterReceiver(receiver);

        } catch (Exception e) {
        }
    }


    /**
     * Replaced in initViews by the intent's task id, which becomes null if the extra is missing.
     */
    String taskId = "";

    /**
     * Run when the "broadcast_tag_exo" broadcast arrives. It pauses, saves the progress the same
     * way as the track buttons, then releases the player and builds a paused one in its place.
     */
    public void savePlaybackProgress() {

        if (player != null && player.getPlayWhenReady()) {

            setPlaying(false);
        }


        // Without a player nothing is saved or rebuilt.
        if (player != null) {


            if (playedTime > 0) {
                if (Math.abs(currentRecord.getTotalTime() - currentRecord.getEffectiveTime()) > 0.000001) {
                    currentRecord.setEffectiveTime(player.getCurrentPosition() / 1000);
                    currentRecord.setActualTime(player.getCurrentPosition() / 1000);
                    currentRecord.setCurrentTime(player.getCurrentPosition() / 1000 + "");
                    currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
                } else {
                    currentRecord.setEffectiveTime(currentRecord.getTotalTime());
                    currentRecord.setActualTime(currentRecord.getActualTime() + playedTime);
                    currentRecord.setCurrentTime(player.getCurrentPosition() / 1000 + "");
                    currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
                }
                currentRecord.setTaskId(taskId);

                getRecordHelper().insertOrReplace(currentRecord);

                currentPoint = getPointHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());
                if (currentPoint != null) {
                    currentPoint.setT(currentPoint.getT() + playedTime);
                    getPointHelper().insertOrReplace(currentPoint);
                }

            }
            playedTime = 0;
            player.removeListener(playerListener);
            player.release();
            // The new player seeks to the position just saved, e.g. "95" gives 95000 ms, and stays
            // paused.
            preparePlayer(Uri.fromFile(new File(currentDownload.getSubAudioDownPath())));

        }


    }

    /**
     * Saves progress with the same rules as the track buttons, then leaves the screen through the
     * default back handling.
     */
    @Override
    public void onBackPressed() {

        if (player != null && player.getPlayWhenReady()) {

            setPlaying(false);
        }
        // When no time was played nothing is written; a local point entry is used, so currentPoint
        // is left as it was.
        if (playedTime > 0) {
            if (Math.abs(currentRecord.getTotalTime() - currentRecord.getEffectiveTime()) > 0.000001) {
                currentRecord.setEffectiveTime(player.getCurrentPosition() / 1000);
                currentRecord.setActualTime(player.getCurrentPosition() / 1000);
                currentRecord.setCurrentTime(player.getCurrentPosition() / 1000 + "");
                currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
            } else {
                currentRecord.setEffectiveTime(currentRecord.getTotalTime());
                currentRecord.setActualTime(currentRecord.getActualTime() + playedTime);
                currentRecord.setCurrentTime(player.getCurrentPosition() / 1000 + "");
                currentRecord.setProcess((float) (currentRecord.getEffectiveTime() * 100.0f / currentRecord.getTotalTime()));
            }
            currentRecord.setTaskId(taskId);

            getRecordHelper().insertOrReplace(currentRecord);
            AudioRecordForPoint thisAudioRecordForPoint = getPointHelper().load(currentRecord.getAudioId() + currentRecord.getAudioRank());
            if (thisAudioRecordForPoint != null) {
                thisAudioRecordForPoint.setT(thisAudioRecordForPoint.getT() + playedTime);
                getPointHelper().insertOrReplace(thisAudioRecordForPoint);
            }

        }
        super.onBackPressed();

    }
}
