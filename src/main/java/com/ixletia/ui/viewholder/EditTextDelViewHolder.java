/*
 * Binds one editable choice option with a delete button. Every text change is trimmed and written
 * back into the bound option, and the listener is told through onUpdate. A tap on the delete view
 * passes the option to the listener's onAdd.
 */
package com.ixletia.ui.viewholder;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.GVOption;
import com.ixletia.ui.listener.ThreeActionListener;

public class EditTextDelViewHolder extends BaseViewHolder implements View.OnClickListener{
    EditText editText;
    TextView deleteView;

    GVOption option;

    ThreeActionListener listener;

    public EditTextDelViewHolder(ViewGroup parent, ThreeActionListener listener) {
        super(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_edittext_del, parent,false));

        editText= (EditText) itemView.findViewById(R.id.et_choice);
        deleteView= (TextView) itemView.findViewById(R.id.tv_del);

        deleteView.setOnClickListener(this);

        this.listener=listener;

        editText.setEnabled(true);
        // afterTextChanged fires for every change, including the setText calls inside bind.
        // Binding an option therefore writes its own trimmed title straight back and calls
        // onUpdate.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveText();
            }
        });
    }
    /**
     * The option field is set before setText, so the save triggered by setText goes to the newly
     * bound option and not to the previous one.
     */
    public void bind(GVOption option){
        this.option=option;
        if(option==null){
            editText.setText("");
            return;
        }
        if(!TextUtils.isEmpty(option.getOptTitle())) {
            editText.setText(option.getOptTitle());
        }else{
            editText.setText("");
        }
    }
    @Override
    public void onClick(View v) {
        if(v==deleteView){
            if(listener != null)
                listener.onAdd(option);
        }
    }
    private void saveText(){
        // binding a null option also clears the text and lands here
        if(option == null)
            return;
        // Whitespace-only input is stored as an empty title. For other input only the trimmed text
        // is stored: typing "  red " sets "red" while the field still shows the spaces.
        if(TextUtils.isEmpty(editText.getText().toString().trim())){
            option.setOptTitle("");
        }else{
            option.setOptTitle(editText.getText().toString().trim());
        }
        if(listener != null)
            listener.onUpdate(option);
    }
}
