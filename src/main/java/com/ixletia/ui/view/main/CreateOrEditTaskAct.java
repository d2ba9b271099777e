/*
 * Collects the first step of a task, which is a name, a start date, an end date and a remark. It
 * creates a new task when no MissionInfo extra is present and edits the passed one otherwise.
 * Times are kept as Unix seconds and converted to milliseconds for display and for the picker.
 * Every onPause copies the current field text into the shared RecommendReadHelper singleton so
 * later steps can read it, and confirming the discard dialog resets that helper. Next validates
 * the input and then opens book selection for a new task, or chapter selection of the first book
 * for an edited one.
 */
package com.ixletia.ui.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.ActivityStack;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.MissionInfo;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import java.util.Calendar;
import java.util.Date;

import utils.CommonUtil;
import utils.PickerUtils;
import utils.TimeUtil;

public class CreateOrEditTaskAct extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView nextButton;
    private TextView titleView;
    private TextView startTimeView;
    private TextView endTimeView;
    private MessageDialogFragment tipsDialog;

    private String taskName;
    private EditText remarkEdit;
    /**
     * startTime and endTime are in seconds. A value of 0 means not yet chosen, and the picker then
     * gets no preselected date.
     */
    private long startTime;
    private long endTime;
    private String description;
    private EditText nameEdit;
    private MissionInfo missionInfo;

    /**
     * Decides whether the start date can be edited and which screen Next opens.
     */
    private boolean isNewTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_task01);
        initViews();
        ActivityStack.addToOtherStack(this);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        nextButton = (TextView) findViewById(R.id.tv_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        startTimeView = (android.widget.TextView) findViewById(R.id.tv_start_time);
        endTimeView = (android.widget.TextView) findViewById(R.id.tv_end_time);
        remarkEdit = (EditText) findViewById(R.id.et_remark);

        nameEdit = (EditText) findViewById(R.id.et_name);

        // Present only when the screen is launched through startForEdit; start passes no extra.
        missionInfo = (MissionInfo) getIntent().getSerializableExtra("taskBean");

        if (missionInfo != null) {
            taskName = missionInfo.getName();
            startTime = missionInfo.getStartTime();
            endTime = missionInfo.getEndTime();
            description = missionInfo.getDescription();
            nameEdit.setText(taskName);
            // Seconds are multiplied by 1000 to get milliseconds, e.g. 1700000000 becomes
            // 1700000000000.
            startTimeView.setText(TimeUtil.formatDate(startTime * 1000));
            endTimeView.setText(TimeUtil.formatDate(endTime * 1000));
            // In edit mode the start date is locked: it is made unclickable and no click listener
            // is attached, so only a new task can choose a start date.
            startTimeView.setClickable(false);
            remarkEdit.setText(description);
            isNewTask = false;
        } else {
            isNewTask = true;

            startTimeView.setOnClickListener(this);
        }

        TextView tv = (TextView) findViewById(R.id.start_data_txt);
        // The start label and its value are greyed out when editing.
        tv.setTextColor(ContextCompat.getColor(this, isNewTask ? R.color.black_txt : R.color.divider));
        startTimeView.setTextColor(ContextCompat.getColor(this, isNewTask ? R.color.txt_gray : R.color.divider));
        nextButton.setVisibility(View.VISIBLE);
        titleView.setText("创建/编辑支部任务");
        nextButton.setText("下一步");
        nextButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This runs every time the screen leaves the foreground, including when moving to the next
        // step, so the helper always holds the latest input. Date labels still showing the
        // placeholder are skipped so an unchosen date does not overwrite a stored one.
        RecommendReadHelper.getInstance().setTaskName(nameEdit.getText().toString());
        if (!startTimeView.getText().equals("选择日期")) {
            RecommendReadHelper.getInstance().setTaskStartTime(startTimeView.getText().toString());
        }
        if (!endTimeView.getText().equals("选择日期")) {
            RecommendReadHelper.getInstance().setTaskEndTime(endTimeView.getText().toString());
        }


        RecommendReadHelper.getInstance().setTaskRemark(remarkEdit.getText().toString());
        Log.d("RecommendReadHelper", RecommendReadHelper.getInstance().toString());

    }

    private void showDiscardDialog() {
        // Any dialog already shown under the same tag is dismissed first, so repeated back presses
        // do not stack dialogs.
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");

        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }

        tipsDialog = MessageDialogFragment.newInstance("确定放弃创建/编辑吗?", "", "取消", "确定");
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPositive(DialogFragment dialog) {
                // Clears the shared helper before finishing, so the next create or edit starts
                // empty.
                RecommendReadHelper.getInstance().reset();
                tipsDialog.dismissAllowingStateLoss();
                finish();
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                tipsDialog.dismissAllowingStateLoss();
            }
        });
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }

    /**
     * Requires a name that is not blank after trimming, and both date labels to be non-empty and
     * not the placeholder. The first failure shows a toast and returns false. The order of the two
     * dates is not checked here.
     */
    private boolean validateInput() {

        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            CommonUtil.showToast(CreateOrEditTaskAct.this, "请补全必填信息", 1000);
            return false;
        }

        if (TextUtils.isEmpty(startTimeView.getText().toString()) || startTimeView.getText().equals("选择日期")) {
            CommonUtil.showToast(CreateOrEditTaskAct.this, "请补全必填信息", 1000);
            return false;
        } else if (TextUtils.isEmpty(endTimeView.getText().toString()) || endTimeView.getText().equals("选择日期")) {
            CommonUtil.showToast(CreateOrEditTaskAct.this, "请补全必填信息", 1000);
            return false;
        }

        return true;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CreateOrEditTaskAct.class));
    }

    public static void startForEdit(Context context, MissionInfo bean) {
        Intent intent = new Intent(context, CreateOrEditTaskAct.class);
        intent.putExtra("taskBean", bean);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    @Override
    public void onClick(final View v) {
        if (v == backButton) {
            showDiscardDialog();
        } else if (v == nextButton) {
            if (validateInput()) {
                if (isNewTask)
                    ChooseBookForTaskAct.start(v.getContext(), isNewTask);
                else {
                    // The edit path needs a first book with non-empty chapters; otherwise Next
                    // silently does nothing.
                    if (missionInfo == null || missionInfo.getBooks().isEmpty() ||
                            TextUtils.isEmpty(missionInfo.getBooks().get(0).getChapters()))
                        return;
                    // Only the first book's id and chapters are passed, together with the mission
                    // id.
                    ChooseBookChaptersAct.startEdit(v.getContext(), missionInfo.getBooks().get(0).getId(),
                            missionInfo.getBooks().get(0).getChapters(), missionInfo.getId(), isNewTask);
                }
            }
        } else if (v == startTimeView) {
            showTimePicker(true, startTime);
        } else if (v == endTimeView) {
            showTimePicker(false, endTime);
        }
    }

    /**
     * The minimum selectable date defaults to now. For the end date it becomes the later of now
     * and the chosen start.
     */
    private void showTimePicker(final boolean isStart, long settingTime) {
        Calendar minDate = Calendar.getInstance();

        if (!isStart) {
            // The end date cannot be picked until a start date is shown.
            if (startTimeView.getText().toString().equals("选择日期")) {
                CommonUtil.showToast(this, "请先选择开始时间!", 1000);
                return;
            }
            if (startTime > 0) {
                // Example: a startTime of 2000000000 seconds gives 2000000000000 ms; if the
                // current time is already past that, the minimum stays at now.
                long startTimeMill = startTime * 1000;
                minDate.setTimeInMillis(System.currentTimeMillis() >= startTimeMill ? System.currentTimeMillis() : startTimeMill);
            }
        }

        Calendar selectedCal = null;
        // Preselects the current value when one exists; otherwise the picker gets null.
        if (settingTime > 0) {
            selectedCal = Calendar.getInstance();
            selectedCal.setTimeInMillis(settingTime * 1000);
        }
        PickerUtils.showDateRangePicker(this, minDate, selectedCal, new PickerUtils.DateSelectListener() {
            @Override
            public void onDateSelected(final String date, final Date time) {
                Log.d("TimeChoiceUtil.", date);
                if (isStart) {
                    // The picked date's milliseconds are divided by 1000 to store seconds again.
                    startTime = time.getTime() / 1000;
                    // When the new start is after the end, only the end label is reset.
                    // validateInput checks that label, so the user must pick the end date again.
                    if (startTime > endTime) {
                        endTimeView.setText("选择日期");
                    }
                    startTimeView.setText(date);
                } else {
                    endTime = time.getTime() / 1000;
                    endTimeView.setText(date);
                }
            }
        });
    }
}
