/*
 * Lets the user edit one vote question received in the intent: its title, its options, and whether
 * it is single or multiple choice with a least/most range. loadOptions prepares the option list
 * and the ID counter before initViews binds them to the views and a GVOptionAdapter, whose
 * callbacks edit the question's option list in place. The question, its options list and
 * nextOptionId are shared by the adapter callbacks, the add button and the confirm handler. On
 * confirm, onClick validates the range, title and option titles, removes unselected need-input
 * options, and returns the question to the caller with a result code chosen by the vote type.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.GVOption;
import com.ixletia.bean.GVQuestion;
import com.ixletia.ui.adapter.GVOptionAdapter;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.listener.ThreeActionListener;
import com.ixletia.ui.view.dialog.MessageDialogFragment;

import java.util.ArrayList;
import java.util.Collections;

import utils.CommonUtil;

public class EditVoteOptionActivity extends BaseActivity implements View.OnClickListener {
    ImageView leftView, chooseOneView, chooseMoreView;
    TextView rightView, tabView, titleView;
    EditText leastInput, mostInput, questionInput;
    GVQuestion question;
    GVOptionAdapter optionAdapter;
    LinearLayoutManager layoutManager;
    RecyclerView optionList;
    TextView addOptionView;
    /**
     * Counter for new option IDs. The add button pre-increments it, so when no existing ID is
     * above 100 the first added option gets 101. loadOptions raises it to the largest parsed
     * existing ID.
     */
    int nextOptionId = 100;
    /**
     * Read from the intent extra tag_type. Type 11 changes the deletable and selected flags in
     * loadOptions, and types 22 and 11 pick the result code on confirm.
     */
    int voteType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_vote_option);
        // loadOptions must run first, because initViews reads question and hands its option list
        // to the adapter.
        loadOptions();
        initViews();
    }

    MessageDialogFragment tipsDialog;

    int maxOptionId = 0;

    /**
     * IDs parsed from the incoming options; they are used only to find the largest one.
     */
    ArrayList<Integer> optionIds = new ArrayList<Integer>();

    /**
     * Reads the question and vote type from the intent, sets per-option flags, makes sure a
     * need-input option exists, and moves nextOptionId past the existing IDs. The question extra
     * must be present, since its options are read without a null check.
     */
    private void loadOptions() {
        question = (GVQuestion) getIntent().getSerializableExtra("tag_create_vote_option");
        voteType = getIntent().getIntExtra("tag_type", 0);
        boolean needInputHasOption = false;
        for (int i = 0; i < question.getOptions().size(); i++) {
            // For type 11, the first two options cannot be deleted, later need-input options start
            // selected, and other later options become deletable. Other types keep the flags they
            // arrived with.
            if (voteType == 11) {//另一种类型
                if (i < 2) {
                    question.getOptions().get(i).setCanDel(false);
                } else if (question.getOptions().get(i).isNeedInput()) {
                    question.getOptions().get(i).setSelected(true);
                } else {
                    question.getOptions().get(i).setCanDel(true);
                }
            }
            if (question.getOptions().get(i).isNeedInput()) {//判断是否包含属性请填写项
                needInputHasOption = true;
            }
            // An ID that is not a decimal integer is skipped here, so it plays no part in the
            // maximum.
            try {
                if (optionIds != null) {
                    optionIds.add(Integer.parseInt(question.getOptions().get(i).getOptID()));//获取最大的一个标签
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // When no need-input option came in, one is appended unselected with ID nextOptionId,
        // which is 100 at this point; its ID is not added to optionIds.
        if (!needInputHasOption) {
            GVOption noNeedInputOption = new GVOption();
            noNeedInputOption.setNeedInput(true);//“属性请填写”项
            noNeedInputOption.setSelected(false);//是否可选
            noNeedInputOption.setOptID(nextOptionId + "");
            question.getOptions().add(noNeedInputOption);
        }
        // Collections.max needs at least one parsed ID and throws NoSuchElementException with
        // none. Example: IDs 3, 105 and 7 give 105, so the next added option gets 106, while IDs 1
        // and 2 leave the counter at 100.
        maxOptionId = Collections.max(optionIds);
        if (maxOptionId > nextOptionId) {
            nextOptionId = maxOptionId;
        }
    }

    /**
     * Binds views and listeners, restores the title and choice mode from question, and attaches
     * the adapter to the options list that the rest of the activity edits.
     */
    private void initViews() {
        chooseOneView = (ImageView) findViewById(R.id.iv_choice_one);
        chooseMoreView = (ImageView) findViewById(R.id.iv_choice_more);
        addOptionView = (TextView) findViewById(R.id.tv_add);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        tabView = (TextView) findViewById(R.id.tv_tab_five);
        leftView = (ImageView) findViewById(R.id.iv_left);
        leftView.setOnClickListener(this);
        leastInput = (EditText) findViewById(R.id.et_least);
        mostInput = (EditText) findViewById(R.id.et_most);
        questionInput = (EditText) findViewById(R.id.et_question);
        rightView.setOnClickListener(this);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(getString(R.string.main_dlg_confirm));
        titleView.setText(getString(R.string.main_group_vote_edit));
        chooseMoreView.setOnClickListener(this);
        chooseOneView.setOnClickListener(this);
        addOptionView.setOnClickListener(this);
        if (!TextUtils.isEmpty(question.getTitle())) {
            questionInput.setText(question.getTitle());
        }
        // A most of 1 means single choice whatever least is, so both single-choice branches behave
        // alike. Only a most other than 1 shows multiple choice with the range fields filled in,
        // which are left blank for values of 0 or less.
        if (question.getLeast() == 1 && question.getMost() == 1) {
            chooseOneView.setSelected(true);
            chooseMoreView.setSelected(false);
            disableRange();
        } else {
            if (question.getMost() == 1) {
                chooseOneView.setSelected(true);
                chooseMoreView.setSelected(false);
                disableRange();
            } else {
                chooseMoreView.setSelected(true);
                chooseOneView.setSelected(false);
                enableRange();
                if (question.getLeast() > 0) {
                    leastInput.setText(question.getLeast() + "");
                } else {
                    leastInput.setText("");
                }
                if (question.getMost() > 0) {
                    mostInput.setText(question.getMost() + "");
                } else {
                    mostInput.setText("");
                }
            }
        }
        String text = getString(R.string.main_choice_type_least_two);
        SpannableString spStr = new SpannableString(text);
        // Colors the character at index 3, the fourth one, of the label in #FF3237. The string
        // resource must be at least four characters long, or setSpan throws.
        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3237")), 3, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tabView.setText(spStr);
        optionList = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionList.setLayoutManager(layoutManager);
        optionAdapter = new GVOptionAdapter();
        optionList.setAdapter(optionAdapter);
        // The callbacks below pass question.getOptions() to the adapter again and notify it after
        // each structural change, which keeps the list and the display in step.
        optionAdapter.setOptions(question.getOptions());
        optionAdapter.notifyDataSetChanged();
        optionAdapter.setListener(new ThreeActionListener() {

            // Replaces the option in question whose optID matches the edited one; without a match
            // nothing changes. No adapter refresh happens here.
            @Override
            public void onUpdate(Object object) {
                GVOption tmpCurrentOption = (GVOption) object;
                for (int i = 0; i < EditVoteOptionActivity.this.question.getOptions().size(); i++) {
                    if (EditVoteOptionActivity.this.question.getOptions().get(i).getOptID().equals(tmpCurrentOption.getOptID())) {
                        EditVoteOptionActivity.this.question.getOptions().set(i, tmpCurrentOption);
                        break;
                    }
                }
            }

            // Does the same replacement by optID as onUpdate, then sets the list on the adapter
            // again and redraws it.
            @Override
            public void onDelete(Object object) {
                GVOption tmpCurrentOption = (GVOption) object;
                for (int i = 0; i < EditVoteOptionActivity.this.question.getOptions().size(); i++) {
                    if (EditVoteOptionActivity.this.question.getOptions().get(i).getOptID().equals(tmpCurrentOption.getOptID())) {
                        EditVoteOptionActivity.this.question.getOptions().set(i, tmpCurrentOption);
                        EditVoteOptionActivity.this.optionAdapter.setOptions(EditVoteOptionActivity.this.question.getOptions());
                        EditVoteOptionActivity.this.optionAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

            // Removes the option with the matching optID only when it is marked deletable, so
            // options flagged canDel false, such as the first two for type 11, stay.
            @Override
            public void onAdd(Object object) {
                GVOption tmpCurrentOption = (GVOption) object;
                for (int i = 0; i < EditVoteOptionActivity.this.question.getOptions().size(); i++) {
                    if (EditVoteOptionActivity.this.question.getOptions().get(i).isCanDel() && EditVoteOptionActivity.this.question.getOptions().get(i).getOptID().equals(tmpCurrentOption.getOptID())) {//可删除
                        EditVoteOptionActivity.this.question.getOptions().remove(i);
                        EditVoteOptionActivity.this.optionAdapter.setOptions(EditVoteOptionActivity.this.question.getOptions());
                        EditVoteOptionActivity.this.optionAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });
    }

    /**
     * The range fields are editable only in multiple-choice mode; their text is kept while they
     * are disabled.
     */
    private void disableRange() {
        mostInput.setEnabled(false);
        leastInput.setEnabled(false);
    }

    private void enableRange() {
        leastInput.setEnabled(true);
        mostInput.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            // The selected state of the two choice icons is the mode that the confirm handler
            // reads. Clicking the icon that is already chosen only re-applies the field state.
            case R.id.iv_choice_one:
                if (chooseMoreView.isSelected()) {
                    chooseMoreView.setSelected(false);
                    chooseOneView.setSelected(true);
                }
                disableRange();
                break;
            case R.id.iv_choice_more:
                if (chooseOneView.isSelected()) {
                    chooseOneView.setSelected(false);
                    chooseMoreView.setSelected(true);
                }
                enableRange();
                break;
            // Confirm works out least and most, then checks the title and option titles, and
            // returns the question.
            case R.id.tv_right:
                if (!chooseOneView.isSelected()) {
                    // The available option count is the list size minus one when a need-input
                    // option is not selected, and the break limits the deduction to one. Example:
                    // 4 options including an unselected need-input item give 3.
                    int ava_option_num = question.getOptions().size();
                    for (int i = 0; i < question.getOptions().size(); i++) {
                        if (question.getOptions().get(i).isNeedInput() && !question.getOptions().get(i).isSelected()) {
                            ava_option_num--;
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(leastInput.getText().toString().trim()) && !TextUtils.isEmpty(mostInput.getText().toString().trim())) {//最少最多情况都输入了
                        int least = 0;
                        int most = 0;

                        // A non-numeric entry fails to parse and leaves the value at 0, so it is
                        // handled like an entered 0.
                        try {
                            least = Integer.parseInt(leastInput.getText().toString().trim());
                            most = Integer.parseInt(mostInput.getText().toString().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (least < 0) {
                            showTip(getString(R.string.main_option_input_tip));
                            return;
                        } else if (least == 0) {
                            if (most < 0) {
                                showTip(getString(R.string.main_option_input_tip));
                                return;
                            } else if (most == 0) {
                                question.setLeast(1);
                                question.setMost(ava_option_num);
                            } else {
                                if (most > ava_option_num) {
                                    showTip(getString(R.string.main_most_big_option_tip));
                                    return;
                                }
                                question.setLeast(1);
                                question.setMost(most);
                            }
                        } else {//least>0
                            // When least is above 0, it must be below the available count and not
                            // above most, and most must not exceed the available count. Example
                            // with 3 available: 2/3 is stored, while 3/3 fails the first check,
                            // 2/1 the second and 1/4 the third.
                            if (least > ava_option_num || least == ava_option_num) {
                                showTip(getString(R.string.main_least_big_option_tip));
                                return;
                            } else if (least > most) {
                                showTip(getString(R.string.main_least_big_most_tip));
                                return;
                            } else if (most > ava_option_num) {
                                showTip(getString(R.string.main_most_big_option_tip));
                                return;
                            }
                            question.setLeast(least);
                            question.setMost(most);
                        }
                    } else if (TextUtils.isEmpty(leastInput.getText().toString().trim()) && !TextUtils.isEmpty(mostInput.getText().toString().trim())) {//输入mostInput
                        int most = 0;
                        try {
                            most = Integer.parseInt(mostInput.getText().toString().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (most < 0) {
                            showTip(getString(R.string.main_option_input_tip));
                            return;
                        } else if (most == 0) {
                            question.setLeast(1);
                            question.setMost(ava_option_num);
                        } else {
                            if (most > ava_option_num) {
                                showTip(getString(R.string.main_most_big_option_tip));
                                return;
                            }
                            question.setLeast(1);
                            question.setMost(most);
                        }
                    } else if (!TextUtils.isEmpty(leastInput.getText().toString().trim()) && TextUtils.isEmpty(mostInput.getText().toString().trim())) {//输入最小值
                        int least = 0;
                        try {
                            least = Integer.parseInt(leastInput.getText().toString().trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (least < 0) {
                            showTip(getString(R.string.main_option_input_tip));
                            return;
                        } else if (least == 0) {
                            question.setLeast(1);
                            question.setMost(ava_option_num);
                        } else {
                            if (least > ava_option_num || least == ava_option_num) {
                                showTip(getString(R.string.main_least_big_option_tip));
                                return;
                            }
                            question.setLeast(least);
                            question.setMost(ava_option_num);
                        }
                    } else if (TextUtils.isEmpty(leastInput.getText().toString().trim()) && TextUtils.isEmpty(mostInput.getText().toString().trim())) {//最少最多都没输入默认多选
                        question.setLeast(1);
                        question.setMost(ava_option_num);
                    }
                } else {
                    // Single choice ignores the range fields.
                    question.setLeast(1);
                    question.setMost(1);
                }
                // The range has already been written to question, so an early return from here on
                // leaves that range in place while the activity stays open.
                if (TextUtils.isEmpty(questionInput.getText().toString().trim())) {
                    showTip(getString(R.string.main_question_null_tip));
                    return;
                }
                question.setTitle(questionInput.getText().toString().trim());
                // Every option other than a need-input one needs a non-empty title.
                for (int i = 0; i < question.getOptions().size(); i++) {
                    if (!question.getOptions().get(i).isNeedInput() && TextUtils.isEmpty(question.getOptions().get(i).getOptTitle())) {
                        showTip(getString(R.string.main_option_null_tip));
                        return;
                    }
                }
                // Unselected need-input options are removed before the question is sent back.
                for (int i = 0; i < question.getOptions().size(); i++) {
                    if (question.getOptions().get(i).isNeedInput() && !question.getOptions().get(i).isSelected()) {
                        question.getOptions().remove(i);
                    }
                }
                Intent intent = new Intent(this, CreateVoteActivity.class);
                intent.putExtra("tag_vote_option_question", question);
                // Type 22 returns code 13008 and type 11 returns 13009; any other type sets no
                // result before going back.
                if (voteType == 22) {
                    setResult(13008, intent);
                } else if (voteType == 11) {
                    setResult(13009, intent);
                }
                onBackPressed();
                break;
            case R.id.tv_add:
                // The list holds at most 26 options, the need-input one included. The new option
                // takes the next ID from the pre-incremented counter and is deletable.
                if (question.getOptions().size() < 26) {
                    GVOption gvOption = new GVOption();
                    gvOption.setOptID(++nextOptionId + "");
                    gvOption.setCanDel(true);
                    question.getOptions().add(gvOption);
                    GVOption lastOption = null;
                    // The new option lands after the need-input item, so that item is taken out
                    // and appended again to stay last. loadOptions makes sure one is in the list
                    // when the activity opens.
                    for (int i = 0; i < question.getOptions().size(); i++) {
                        if (question.getOptions().get(i).isNeedInput()) {
                            lastOption = question.getOptions().get(i);
                            question.getOptions().remove(i);
                            break;
                        }
                    }
                    question.getOptions().add(lastOption);//最后重新添加展已填写项
                    optionAdapter.setOptions(question.getOptions());
                    optionAdapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showToast(this, getString(R.string.main_most_tag_tip), 1000);
                }
                break;
        }
    }

    /**
     * Shows the tip in a one-button dialog under the tag TipsDialogFragment, first dismissing any
     * dialog already under that tag so tips do not stack. Both buttons only dismiss the dialog.
     */
    private void showTip(String tip) {
        tipsDialog = (MessageDialogFragment) getSupportFragmentManager().findFragmentByTag("TipsDialogFragment");
        if (tipsDialog != null) {
            tipsDialog.dismissAllowingStateLoss();
        }
        tipsDialog = MessageDialogFragment.newInstance(getString(R.string.main_dlg_tips), tip, "", getString(R.string.main_dlg_confirm), true);
        tipsDialog.setButtonListener(new ConfirmDialogListener() {
            @Override
            public void onPositive(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onNegative(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }

            @Override
            public void onCancel() {
            }
        });
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }
}
