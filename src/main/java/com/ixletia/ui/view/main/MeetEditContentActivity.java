/*
 * Lets the user edit a meeting's text. The current text arrives in the "tag_edit_meeting_content"
 * extra and pre-fills the field. Confirm returns the trimmed text under the same key with result
 * code 13015, then goes back. loadExtras must run before initViews so the text is there to fill.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;

import utils.CommonUtil;

public class MeetEditContentActivity extends BaseActivity implements View.OnClickListener {
    ImageView leftIcon;
    TextView titleView;
    TextView rightView;

    EditText contentEditText;
    String content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_content);
        loadExtras();
        initViews();
    }

    private void loadExtras(){
        content = getIntent().getStringExtra("tag_edit_meeting_content");
    }
    private void initViews(){
        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        contentEditText = (EditText) findViewById(R.id.et_content);

        leftIcon.setOnClickListener(this);
        titleView.setText(getString(R.string.main_dlg_edit_content));
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        rightView.setText(getString(R.string.main_dlg_confirm));
        // An empty or missing extra leaves the field blank rather than setting empty text.
        if(!TextUtils.isEmpty(content)){
            contentEditText.setText(content);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == leftIcon){
            onBackPressed();
        } else if(view == rightView){
            // Blank or whitespace-only input shows a toast and keeps the screen open.
            if(TextUtils.isEmpty(contentEditText.getText().toString().trim())){
                CommonUtil.showToast(this,getString(R.string.main_dlg_meeting_content_null_tip),1000);
            }else {
                Intent intent = new Intent(this, GroupMeetingDetailActivity.class);
                intent.putExtra("tag_edit_meeting_content", contentEditText.getText().toString().trim());
                // The caller tells this result apart by code 13015; the text is trimmed first,
                // e.g. "  agenda " becomes "agenda".
                setResult(13015, intent);
                onBackPressed();
            }
        }
    }
}
