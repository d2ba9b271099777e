/*
 * Renders one answer option of a vote question: a choice letter derived from position, the option
 * title, and a free-text input for options that need one. bind sets all per-item state, and
 * behaviour depends on the edit mode. Modes 5 and 3 display values read-only. Mode 1 is the
 * answering mode, in which letter taps and text edits go to the RangeListener. Any other mode, 4
 * included, copies the input text back into the option during bind. A choiceType of 1 uses the
 * single-choice selector background, and any other value uses the multiple-choice one.
 */
package com.ixletia.ui.viewholder;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GVOption;
import com.ixletia.ui.listener.RangeListener;

public class VoteOptionViewHolder extends BaseViewHolder implements View.OnClickListener {

    private TextView titleView, choiceLetterView;
    private TextView inputView;
    GVOption option;
    /**
     * Edit mode from the last bind; 0 before any bind, so taps before binding match no branch in
     * onClick.
     */
    int mode;
    int groupIndex;
    int choiceType;

    RangeListener listener;
    private TextWatcher inputWatcher;

    public VoteOptionViewHolder(ViewGroup parent, RangeListener selectListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_option_abc, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        choiceLetterView = (TextView) itemView.findViewById(R.id.tv_choice);
        inputView = (TextView) itemView.findViewById(R.id.et_content);
        choiceLetterView.setOnClickListener(this);
        if (mode != 5)
            listener = selectListener;
    }

    /**
     * Acts only in mode 1 with a listener. It first stores the current input text on an option
     * that needs input, writing an empty string when the field is blank, so onSelect sees the
     * typed value. It then passes the option to onSelect as it is.
     */
    private void dispatchSelection() {
        if (mode == 1 && listener != null) {
            if (option != null && option.isNeedInput() && !TextUtils.isEmpty(inputView.getText().toString())) {
                option.setInputContent(inputView.getText().toString());
            } else if (option != null && option.isNeedInput() && TextUtils.isEmpty(inputView.getText().toString())) {
                option.setInputContent("");
            }
            listener.onSelect(option);
        }
    }

    public void bind(GVOption option, int position, int groupIndex, int choiceType, boolean isOptionSelected, int editMode) {
        // Kept so the default branch can tell a rebind of the same option object from a new one.
        GVOption previous = this.option;
        this.option = option;
        mode = editMode;
        this.groupIndex = groupIndex;
        this.choiceType = choiceType;
        // The previous watcher is removed before any setText below; otherwise refilling a reused
        // row would fire dispatchSelection with the new option while still in the old mode.
        if (inputWatcher != null) {
            inputView.removeTextChangedListener(inputWatcher);
            inputWatcher = null;
        }

        if (choiceType == 1) {
            choiceLetterView.setBackgroundResource(R.drawable.ic_answer_choice_selector);
        } else {
            choiceLetterView.setBackgroundResource(R.drawable.ic_answer_multiple_choice_selector);
        }

        if (option != null) {
            if (!TextUtils.isEmpty(option.getOptTitle())) {
                titleView.setText(option.getOptTitle());
            } else {
                titleView.setText("");
            }

            // position 1 is shown as 'A'
            char letter = (char) ('A' + position - 1);
            // For example, position 3 gives 'A' + 2 = 'C', so position is expected to start at 1.
            choiceLetterView.setText(String.valueOf(letter));

            // Mode 5 never shows the letter as selected, and the input, when present, is disabled
            // and only displays stored content.
            if (editMode == 5) {
                choiceLetterView.setSelected(false);
                if (option.isNeedInput()) {
                    inputView.setVisibility(View.VISIBLE);
                    inputView.setEnabled(false);
                    titleView.setText(getString(R.string.main_other));
                    if (!TextUtils.isEmpty(option.getInputContent()))
                        inputView.setText(option.getInputContent());
                    else
                        inputView.setText("");
                } else {
                    inputView.setVisibility(View.GONE);
                }
            } else if (editMode == 3) {
                // Mode 3 shows the stored selection but never allows typing.
                choiceLetterView.setSelected(option.isSelected());
                if (option.isNeedInput()) {
                    inputView.setEnabled(false);
                    inputView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.main_other));
                    if (!TextUtils.isEmpty(option.getInputContent()))
                        inputView.setText(option.getInputContent());
                    else
                        inputView.setText("");
                } else {
                    inputView.setVisibility(View.GONE);
                    inputView.setEnabled(false);
                }
            } else if (editMode == 1) {
                choiceLetterView.setSelected(option.isSelected());
                // A new watcher is made on each mode-1 bind and kept in inputWatcher, so the next
                // bind can remove exactly this one.
                inputWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        dispatchSelection();
                    }
                };
                if (option.isNeedInput()) {
                    inputView.setVisibility(View.VISIBLE);
                    // Typing is allowed only when the caller reports the option as selected; this
                    // flag comes from the caller, not from option.isSelected().
                    if (isOptionSelected)
                        inputView.setEnabled(true);
                    else
                        inputView.setEnabled(false);
                    titleView.setText(getString(R.string.main_other));
                    if (!TextUtils.isEmpty(option.getInputContent()))
                        inputView.setText(option.getInputContent());
                    else
                        inputView.setText("");
                } else {
                    inputView.setVisibility(View.GONE);
                }
                // The watcher is added after the field has been filled, so filling it here does
                // not itself call dispatchSelection.
                inputView.addTextChangedListener(inputWatcher);
            } else {
                choiceLetterView.setSelected(option.isSelected());
                if (option.isNeedInput()) {
                    // Only mode 4 disables the input in this branch; other modes leave the enabled
                    // state as the view already had it.
                    if (editMode == 4)
                        inputView.setEnabled(false);
                    inputView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.main_other));
                    // The text is reloaded only when a different option object is bound. When the
                    // same object is rebound, the typed text stays in place and is written back
                    // trimmed, so " yes " is stored as "yes".
                    if (previous != option)
                        inputView.setText(option.getInputContent());
                    if (!TextUtils.isEmpty(inputView.getText().toString().trim()))
                        option.setInputContent(inputView.getText().toString().trim());
                    else
                        option.setInputContent("");
                } else {
                    inputView.setVisibility(View.GONE);
                }
            }
        } else {
            // With a null option, the title and letter are cleared and the letter is shown
            // unselected.
            titleView.setText("");
            choiceLetterView.setText("");
            choiceLetterView.setSelected(false);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == choiceLetterView) {
            // Taps on the letter are ignored in modes 3 and 4, and on a row bound without an option.
            // In mode 1 the listener receives the inverted current selection as the requested new state.
            if (mode == 3) {
            } else if (mode == 4) {

            } else if (mode == 1) {
                // Unlike dispatchSelection, this copies the input text only when it is non-empty;
                // a blank field leaves the option's stored content unchanged.
                if (listener != null && option != null) {
                    if (option.isNeedInput() && !TextUtils.isEmpty(inputView.getText().toString())) {
                        option.setInputContent(inputView.getText().toString());
                    }
                    listener.onRangeChanged(option, groupIndex, choiceType, !option.isSelected());// 选中状态实时切换写在这
                }
            }
        }
    }
}
