/*
 * Lets the user edit an option's title in place. bind shows the option's title in the EditText,
 * and a TextWatcher copies each edit, trimmed, back into the same option and reports it through
 * the listener's onUpdate. The watcher is added once in the constructor and stays attached across
 * rebinds.
 */
package com.ixletia.ui.viewholder;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixletia.R;
import com.ixletia.bean.GVOption;
import com.ixletia.ui.listener.ThreeActionListener;

public class EditTextViewHolder extends BaseViewHolder {

    EditText editText;

    GVOption option;

    ThreeActionListener listener;

    public EditTextViewHolder(ViewGroup parent, ThreeActionListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edittext, parent, false));
        editText = (EditText) itemView.findViewById(R.id.et_choice);
        this.listener = listener;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                syncTitle();
            }
        });
    }

    public void bind(GVOption option) {
        // The option must be stored before setText, because setText fires afterTextChanged, which
        // syncs into whichever option is held. So bind itself also triggers onUpdate. With a null
        // option, the old text stays and syncTitle returns early.
        this.option = option;
        if (option != null) {
            if (!TextUtils.isEmpty(option.getOptTitle())) {
                editText.setText(option.getOptTitle());
            } else {
                editText.setText("");
            }
        }

    }

    private void syncTitle() {
        if (option == null) {
            return;
        }
        // Whitespace-only input is stored as an empty title; otherwise the trimmed text is stored,
        // so "  Yes " becomes "Yes".
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            option.setOptTitle("");
        } else {
            option.setOptTitle(editText.getText().toString().trim());
        }
        if (listener != null) {
            listener.onUpdate(option);
        }
    }
}
