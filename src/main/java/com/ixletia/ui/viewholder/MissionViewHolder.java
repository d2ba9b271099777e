/*
 * Binds one study-event row that shows either a book mission (MissionRecord) or an audio mission,
 * using one layout and one nested list. bindMission and bindAudioMission each swap the nested
 * RecyclerView's adapter, store their record, and fill name, date range or expiry prompt,
 * instructions, source, red dot, fold state, and either a read count for recommended tasks or time
 * and progress. Taps on the more and fold areas write the folder flag back into the bound model,
 * so a later rebind restores the same collapsed or expanded state. bind() marks the bound task
 * read, clears its dot and notifies the child adapter's callback on the first read.
 */
package com.ixletia.ui.viewholder;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.MissionInfo;
import com.ixletia.bean.MissionRecord;
import com.ixletia.bean.StudyEventAudioMissionJsonBean;
import com.ixletia.db.helper.RedDotOpenHelper;
import com.ixletia.ui.adapter.AudioMissionAdapter;
import com.ixletia.ui.adapter.BaseDownloadAdapter;
import com.ixletia.ui.adapter.MissionBookAdapter;
import com.ixletia.ui.adapter.StudyEventAdapter;
import com.ixletia.ui.listener.MissionRecordListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import utils.CommonUtil;
import utils.TimeUtil;

import java.util.List;

import ui.widget.AutoLinearLayoutManager;

public class MissionViewHolder extends AbstractItemViewHolder implements View.OnClickListener {
    private TextView nameView, dateView, timeView, progressView, sourceView, instructionsView;
    private ImageView dotView, iconView;
    private RecyclerView bookList;
    private RelativeLayout timeProgressLayout;
    private TextView readNumberView;
    /**
     * Called each time the user expands a collapsed row through moreView, for either record kind.
     */
    private MissionReadListener readListener;


    /**
     * Receives the bound MissionRecord when the read-count text is tapped; for audio rows that
     * record is null.
     */
    MissionRecordListener clickListener;
    /**
     * moreView and detailView are always shown opposite each other: a true folder flag shows
     * moreView and hides the details.
     */
    View moreView;
    View foldView;
    View detailView;
    AutoLinearLayoutManager bookLayoutManager;
    RedDotOpenHelper redDotHelper;
    MissionBookAdapter bookAdapter;
    AudioMissionAdapter audioAdapter;
    /**
     * Supplies isEmptyState() for the expiry-prompt choice, and is tested for being a
     * non-historical StudyEventAdapter before the red dot is shown.
     */
    BaseDownloadAdapter adapterHost;
    /**
     * At most one of these drives a bind; bindAudioMission sets mission to null, and onClick and
     * bind() test mission first.
     */
    private MissionRecord mission;
    private StudyEventAudioMissionJsonBean.DataBean audioMission;

    /**
     * Both child adapters are built here from the same download listener and host, and the audio
     * adapter also gets the play listener. The bind methods only switch which one the nested list
     * shows, so one holder can serve both row kinds.
     */
    public MissionViewHolder(ViewGroup parent, FileDownloadListener apsDownListener, BaseDownloadAdapter adapterHost, MissionRecordListener clickListener, StudyEventAdapter.AudioTaskListener audioPlayListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mission, parent, false));

        this.adapterHost = adapterHost;
        redDotHelper = new RedDotOpenHelper();

        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        dateView = (TextView) itemView.findViewById(R.id.tv_date);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        progressView = (TextView) itemView.findViewById(R.id.tv_progress);
        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        instructionsView = (TextView) itemView.findViewById(R.id.tv_instructions);
        dotView = (ImageView) itemView.findViewById(R.id.iv_dot);
        // The dot starts hidden and is shown only by a bind call that finds an unread task with
        // its dot flag set.
        dotView.setVisibility(View.GONE);

        bookList = (RecyclerView) itemView.findViewById(R.id.rv_book);
        // Keeps the nested list from taking focus inside the row.
        bookList.setFocusable(false);
        iconView = (ImageView) itemView.findViewById(R.id.iv_mission);
        timeProgressLayout = (RelativeLayout) itemView.findViewById(R.id.rl_time_progress);
        readNumberView = (TextView) itemView.findViewById(R.id.tv_read_number);
        readNumberView.setOnClickListener(this);

        this.clickListener = clickListener;

        moreView = itemView.findViewById(R.id.rl_more);
        foldView = itemView.findViewById(R.id.rl_fold);
        detailView = itemView.findViewById(R.id.ll_detailed_information);
        moreView.setOnClickListener(this);
        foldView.setOnClickListener(this);

        if (mission != null && mission.getTaskInfo() != null) {
            if (mission.getTaskInfo().isFolder()) {
                moreView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
            }
        } else if (audioMission != null && audioMission.getTask() != null) {
            if (audioMission.getTask().isFolder()) {
                moreView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
            }
        }

        bookLayoutManager = new AutoLinearLayoutManager(itemView.getContext());
        bookLayoutManager.setOrientation(RecyclerView.VERTICAL);
        bookList.setLayoutManager(bookLayoutManager);
        // Each child adapter gets this holder as well, so it can reach the row that contains it.
        bookAdapter = new MissionBookAdapter(apsDownListener, adapterHost, this);
        audioAdapter = new AudioMissionAdapter(apsDownListener, adapterHost, this, audioPlayListener);

        // Details start collapsed until a bind call applies the record's folder flag.
        detailView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Expanding clears the folder flag on whichever record is bound, a book record taking
        // precedence, then reports the read through readListener. The views switch even when no
        // record is bound.
        if (v == moreView) {
            if (mission != null) {
                if (mission != null && mission.getTaskInfo() != null) {
                    mission.getTaskInfo().setFolder(false);
                }
                if (readListener != null) {
                    readListener.onRead();
                }
            } else if (audioMission != null) {
                if (audioMission.getTask() != null) {
                    audioMission.getTask().setFolder(false);
                }
                if (readListener != null) {
                    readListener.onRead();
                }
            }
            moreView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
        } else if (v == foldView) {
            if (mission != null && mission.getTaskInfo() != null) {
                mission.getTaskInfo().setFolder(true);
            } else if (audioMission != null && audioMission.getTask() != null) {
                audioMission.getTask().setFolder(true);
            }
            moreView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.GONE);
        } else if (v == readNumberView) {
            if (clickListener != null) {
                clickListener.onMissionRecord(mission);
            }
        }
    }

    public void bindMission(MissionRecord mission) {
        // The adapter is set again on every bind because the same holder may last have shown the
        // audio adapter.
        bookList.setAdapter(bookAdapter);

        this.mission = mission;
        // The adapter gets the record before the null check, so a null record also reaches it.
        bookAdapter.setMission(mission);
        if (mission != null && mission.getTaskInfo() != null) {
            if (mission.getTaskInfo() != null) {
                MissionInfo tInfo = mission.getTaskInfo();
                bookAdapter.setBooks(mission.getTaskInfo().getBooks());
                bookAdapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(tInfo.getName())) {
                    nameView.setText(tInfo.getName());
                } else {
                    nameView.setText("");
                }

                // An expiry prompt replaces the date range only when the host is not in its empty
                // state. Otherwise the range is built from start and end times in seconds,
                // multiplied by 1000 for milliseconds, with a side left out when its time is not
                // positive. For example, start 0 and a positive end gives "- <end> ".
                if (!adapterHost.isEmptyState() && !TextUtils.isEmpty(mission.getExpirationPrompt())) {
                    CommonUtil.setTextColorCompat(dateView, R.color.red_bg);
                    dateView.setText(mission.getExpirationPrompt());
                } else {
                    CommonUtil.setTextColorCompat(dateView, R.color.txt_gray_light);
                    dateView.setText("");
                    if (tInfo.getStartTime() > 0) {
                        dateView.setText(TimeUtil.formatDateDot(tInfo.getStartTime() * 1000) + " ");
                    }
                    dateView.append("- ");
                    if (tInfo.getEndTime() > 0) {
                        dateView.append(TimeUtil.formatDateDot(tInfo.getEndTime() * 1000) + " ");
                    }
                }

                if (!TextUtils.isEmpty(tInfo.getDescription())) {
                    // The instruction label is always shown, with an empty value when there is no
                    // description.
                    instructionsView.setText(formatString(R.string.main_study_event_instruction, tInfo.getDescription()));
                } else {
                    instructionsView.setText(formatString(R.string.main_study_event_instruction, ""));
                }

                // The dot shows only for an unread task with its dot flag set, and only inside a
                // non-historical StudyEventAdapter. An unread task with the dot flag set in any
                // other host leaves the dot's visibility as it was.
                if (!tInfo.isRead() && tInfo.isDot()) {
                    if (adapterHost instanceof StudyEventAdapter && !((StudyEventAdapter) adapterHost).isHistorical()) {
                        dotView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dotView.setVisibility(View.GONE);
                }

                // Any progress above zero overrides the check above: the dot is hidden and the
                // model's dot flag cleared, so it stays off on later binds.
                if (mission.getProcess() > 0) {
                    dotView.setVisibility(View.GONE);
                    tInfo.setDot(false);
                }

                if (tInfo.isFolder()) {
                    moreView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.GONE);
                } else {
                    moreView.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                }
            } else {
                moreView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                nameView.setText("");
                if (!adapterHost.isEmptyState() && !TextUtils.isEmpty(mission.getExpirationPrompt())) {
                    CommonUtil.setTextColorCompat(dateView, R.color.red_bg);
                    dateView.setText(mission.getExpirationPrompt());
                } else {
                    CommonUtil.setTextColorCompat(dateView, R.color.txt_gray);
                    dateView.setText("");
                }
                instructionsView.setText("");
                bookAdapter.setBooks((List) null);
                bookAdapter.notifyDataSetChanged();
            }

            // The source text is taken as it is, with no label, unlike the vote row's source line.
            if (!TextUtils.isEmpty(mission.getSource())) {
                sourceView.setText(mission.getSource());
            } else {
                sourceView.setText("");
            }

            // Recommended tasks swap the time and progress block for a read count. A count of zero
            // is still shown, and only a negative count blanks the text.
            if (mission.getTaskInfo().isRecommend()) {
                timeProgressLayout.setVisibility(View.GONE);
                readNumberView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_event_recommend);
                if (mission.getTaskInfo().getUserCount() >= 0) {
                    readNumberView.setText(formatString(R.string.main_people_number_read, mission.getTaskInfo().getUserCount()));
                } else {
                    readNumberView.setText("");
                }
            } else {
                timeProgressLayout.setVisibility(View.VISIBLE);
                readNumberView.setVisibility(View.GONE);
                // Book tasks pick an icon by task type, with 0, 1 and 2 mapped to their own icons
                // and any other value to the default one. Any other task type is shown as a period
                // task.
                if (mission.getTaskInfo().getType() == MissionInfo.TYPE_BOOK_TASK) {

                    switch (mission.getTaskInfo().getTaskType()) {
                        case 0:
                            iconView.setImageResource(R.drawable.iv_study_mission_all);
                            break;
                        case 1:
                            iconView.setImageResource(R.drawable.iv_study_mission_important);
                            break;

                        case 2:
                            iconView.setImageResource(R.drawable.iv_study_mission_good);
                            break;
                        default:
                            iconView.setImageResource(R.drawable.iv_study_mission);
                            break;
                    }

                    // A negative effective time or process blanks the value but keeps the label.
                    // For example, process 40 shows the label with "40%".
                    if (mission.getEffectiveTime() >= 0) {
                        timeView.setText(formatString(R.string.main_mission_time_used, TimeUtil.formatDurationHours(mission.getEffectiveTime())));
                    } else {
                        timeView.setText(formatString(R.string.main_mission_time_used, ""));
                    }

                    if (mission.getProcess() >= 0) {
                        progressView.setText(formatString(R.string.main_mission_progressed, mission.getProcess() + "%"));
                    } else {
                        progressView.setText(formatString(R.string.main_mission_progressed, ""));
                    }
                } else {
                    iconView.setImageResource(R.drawable.iv_study_period);
                    if (mission.getTaskInfo().getPeriod() >= 0) {
                        // The period is appended straight after the label, so the highlighted span
                        // covers only the number when the label is exactly five characters long.
                        String string = getString(R.string.main_period_ask_time) + mission.getTaskInfo().getPeriod();
                        SpannableStringBuilder timeSpanned = new SpannableStringBuilder(string);
                        // highlight everything after the 5-character label
                        timeSpanned.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff3237")), 5, string.length(), 17);
                        progressView.setText(timeSpanned);
                    } else {
                        progressView.setText(formatString(R.string.main_period_ask_time, ""));
                    }

                    // Totals period and process over all detail entries, so getDetail() must not
                    // be null. For example, entries with periods 2 and 3 and processes 0 and 1
                    // give timePeriod 5 and process 1.
                    int timePeriod = 0;
                    int process = 0;
                    for (int i = 0; i < mission.getDetail().size(); i++) {
                        timePeriod += mission.getDetail().get(i).period;
                        process += mission.getDetail().get(i).process;
                    }

                    // Like the progress check above, any summed process above zero hides the dot
                    // and clears the model's dot flag.
                    if (process > 0) {
                        dotView.setVisibility(View.GONE);
                        mission.getTaskInfo().setDot(false);
                    }

                    if (timePeriod >= 0) {
                        String string = getString(R.string.main_period_have_time) + timePeriod;
                        SpannableStringBuilder timeSpanned = new SpannableStringBuilder(string);
                        // The span again starts at index 5 whatever the label's length, so
                        // changing the label string changes which characters are highlighted.
                        timeSpanned.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff3237")), 5, string.length(), 17);
                        timeView.setText(timeSpanned);
                    } else {
                        timeView.setText(formatString(R.string.main_period_have_time, ""));
                    }
                }
            }
        } else {
            // With no record, every text is blanked, the book list emptied and the dot, more and
            // detail views hidden, so nothing from a previous bind shows.
            nameView.setText("");
            CommonUtil.setTextColorCompat(dateView, R.color.txt_gray);
            dateView.setText("");
            instructionsView.setText(formatString(R.string.main_study_event_instruction, ""));
            sourceView.setText("");
            bookAdapter.setBooks((List) null);
            bookAdapter.notifyDataSetChanged();
            timeView.setText("");
            progressView.setText("");
            dotView.setVisibility(View.GONE);

            moreView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors bindMission for audio tasks. It differs in using the audio adapter, clearing mission
     * so clicks and bind() take the audio path, taking time from getActualTime, reading the
     * recommend flag through isIsRecommend, and having no period-task branch.
     */
    public void bindAudioMission(StudyEventAudioMissionJsonBean.DataBean audioMission) {
        bookList.setAdapter(audioAdapter);

        this.audioMission = audioMission;
        this.mission = null;
        audioAdapter.setMission(audioMission);
        if (audioMission != null && audioMission.getTask() != null) {
            if (audioMission.getTask() != null) {
                StudyEventAudioMissionJsonBean.DataBean.TaskBean tInfo = audioMission.getTask();
                audioAdapter.setAudios(audioMission.getTask().getAudios());
                audioAdapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(tInfo.getName())) {
                    nameView.setText(tInfo.getName());
                } else {
                    nameView.setText("");
                }

                // Same rule as for book missions: the expiry prompt is shown only outside the
                // host's empty state, otherwise the start and end seconds become a date range.
                if (!adapterHost.isEmptyState() && !TextUtils.isEmpty(audioMission.getExpirationPrompt())) {
                    CommonUtil.setTextColorCompat(dateView, R.color.red_bg);
                    dateView.setText(audioMission.getExpirationPrompt());
                } else {
                    CommonUtil.setTextColorCompat(dateView, R.color.txt_gray_light);
                    dateView.setText("");
                    if (tInfo.getStartTime() > 0) {
                        dateView.setText(TimeUtil.formatDateDot(tInfo.getStartTime() * 1000) + " ");
                    }
                    dateView.append("- ");
                    if (tInfo.getEndTime() > 0) {
                        dateView.append(TimeUtil.formatDateDot(tInfo.getEndTime() * 1000) + " ");
                    }
                }

                if (!TextUtils.isEmpty(tInfo.getDescription())) {
                    instructionsView.setText(formatString(R.string.main_study_event_instruction, tInfo.getDescription()));
                } else {
                    instructionsView.setText(formatString(R.string.main_study_event_instruction, ""));
                }

                // The dot rules match bindMission: it is shown only for an unread task with its
                // dot flag set inside a non-historical StudyEventAdapter, and progress above zero
                // hides it and clears the flag.
                if (!tInfo.isRead() && tInfo.isDot()) {
                    if (adapterHost instanceof StudyEventAdapter && !((StudyEventAdapter) adapterHost).isHistorical()) {
                        dotView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dotView.setVisibility(View.GONE);
                }

                if (audioMission.getProcess() > 0) {
                    dotView.setVisibility(View.GONE);
                    tInfo.setDot(false);
                }

                // Applies the stored folder flag, so a row the user expanded stays expanded when
                // rebound.
                if (tInfo.isFolder()) {
                    moreView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.GONE);
                } else {
                    moreView.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                }
            } else {
                moreView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                nameView.setText("");
                if (!adapterHost.isEmptyState() && !TextUtils.isEmpty(audioMission.getExpirationPrompt())) {
                    CommonUtil.setTextColorCompat(dateView, R.color.red_bg);
                    dateView.setText(audioMission.getExpirationPrompt());
                } else {
                    CommonUtil.setTextColorCompat(dateView, R.color.txt_gray);
                    dateView.setText("");
                }
                instructionsView.setText("");
                bookAdapter.setBooks((List) null);
                bookAdapter.notifyDataSetChanged();
            }

            if (!TextUtils.isEmpty(audioMission.getSource())) {
                sourceView.setText(audioMission.getSource());
            } else {
                sourceView.setText("");
            }

            // Recommended audio tasks show a read count, even when it is zero, in place of time
            // and progress.
            if (audioMission.getTask().isIsRecommend()) {
                timeProgressLayout.setVisibility(View.GONE);
                readNumberView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_event_recommend);
                if (audioMission.getTask().getUserCount() >= 0) {
                    readNumberView.setText(formatString(R.string.main_people_number_read, audioMission.getTask().getUserCount()));
                } else {
                    readNumberView.setText("");
                }
            } else {
                timeProgressLayout.setVisibility(View.VISIBLE);
                readNumberView.setVisibility(View.GONE);
                // Audio tasks map only types 0 and 1 to their own icons; every other value,
                // including 2, uses the default audio icon.
                switch (audioMission.getTask().getTaskType()) {
                    case 0:
                        iconView.setImageResource(R.drawable.iv_study_mission_audio_all);
                        break;
                    case 1:
                        iconView.setImageResource(R.drawable.iv_study_mission_audio_important);
                        break;
                    default:
                        iconView.setImageResource(R.drawable.iv_study_mission_audio);
                        break;
                }
                // A negative actual time or process blanks the value but keeps the label text.
                if (audioMission.getActualTime() >= 0) {
                    timeView.setText(formatString(R.string.main_mission_time_used, TimeUtil.formatDurationHours(audioMission.getActualTime())));
                } else {
                    timeView.setText(formatString(R.string.main_mission_time_used, ""));
                }


                if (audioMission.getProcess() >= 0) {
                    progressView.setText(formatString(R.string.main_mission_progressed, audioMission.getProcess() + "%"));
                } else {
                    progressView.setText(formatString(R.string.main_mission_progressed, ""));
                }
            }
        } else {
            // With no audio record, the texts, the audio list, the dot and both fold views are
            // cleared or hidden.
            nameView.setText("");
            CommonUtil.setTextColorCompat(dateView, R.color.txt_gray);
            dateView.setText("");
            instructionsView.setText(formatString(R.string.main_study_event_instruction, ""));
            sourceView.setText("");
            audioAdapter.setAudios((List) null);
            audioAdapter.notifyDataSetChanged();
            timeView.setText("");
            progressView.setText("");
            dotView.setVisibility(View.GONE);

            moreView.setVisibility(View.GONE);
            detailView.setVisibility(View.GONE);
        }
    }

    // Marks the bound task as read and clears its red dot.
    @Override
    public void bind() {
        // A non-null book record takes precedence, so after bindAudioMission, which clears
        // mission, this reaches the audio branch. A record without task info is left untouched.
        if (mission != null) {
            MissionInfo tInfo = mission.getTaskInfo();
            if (tInfo == null) {
                return;
            }

            // Captured before setRead(true) so the read callback (onReset) fires only on the first
            // read of an unread task.
            boolean dot = !tInfo.isRead();
            tInfo.setRead(true);
            tInfo.setDot(false);
            dotView.setVisibility(View.GONE);

            // Passes the task's update time and id to the red-dot helper under the "tasks" key.
            redDotHelper.readRedDot(tInfo.getUpdateTime(), tInfo.getId(), "tasks");
            if (dot && bookAdapter != null && bookAdapter.getPresenter() != null) {
                bookAdapter.getPresenter().onReset();
            }
        } else if (audioMission != null) {
            StudyEventAudioMissionJsonBean.DataBean.TaskBean tInfo = audioMission.getTask();
            if (tInfo == null) {
                return;
            }

            boolean dot = !tInfo.isRead();
            tInfo.setRead(true);
            tInfo.setDot(false);
            dotView.setVisibility(View.GONE);

            // Same as the book path, but under the "audioTasks" key, and the first read of an
            // unread task calls the audio adapter's player listener onFinish in place of the
            // presenter's onReset.
            redDotHelper.readRedDot(tInfo.getUpdateTime(), tInfo.getId(), "audioTasks");
            if (dot && audioAdapter != null && audioAdapter.getPlayerListener() != null) {
                audioAdapter.getPlayerListener().onFinish();
            }
        }
    }

    /**
     * The listener may stay null, and onClick checks for that before calling it.
     */
    public void setReadListener(MissionReadListener readListener) {
        this.readListener = readListener;
    }

    /**
     * Implemented by the owner to learn that the user expanded a collapsed mission row.
     */
    public interface MissionReadListener {
        void onRead();
    }
}
