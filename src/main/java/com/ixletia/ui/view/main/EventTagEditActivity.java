/*
 * Lets the user pick one tag from a grid and hands it back to the caller as the activity result.
 * readIntent must run before initViews, because the adapter is built from the tag list and the
 * label from the current tag, both read from the launching Intent.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.ui.adapter.TagAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加标签界面
 */
public class EventTagEditActivity extends BaseActivity {

    private TextView titleText;
    private TextView myTagText;
    private GridView tagGrid;
    private ImageView backButton;
    private Intent intent;
    private TagAdapter tagAdapter;
    private List<String> tagList = new ArrayList<>();
    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_tag_edit);
        readIntent();
        initViews();
    }

    /**
     * 读取传递的参数
     */
    private void readIntent() {
        intent = getIntent();
        currentTag = intent.getStringExtra("EXTRA_TAG");
        // The list arrives as a Serializable extra and is cast unchecked; the grid and the click
        // handler both read this same list.
        tagList = (List<String>) intent.getSerializableExtra("tag_extra_list");
    }

    /**
     * 初始化View
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.center_title);
        myTagText = (TextView) findViewById(R.id.tv_my_event_tag);
        tagGrid = (GridView) findViewById(R.id.swipe_target);
        backButton = (ImageView) findViewById(R.id.event_tag_back);
        tagAdapter = new TagAdapter(tagList);
        tagGrid.setAdapter(tagAdapter);
        myTagText.setText(currentTag);
        tagAdapter.notifyDataSetChanged();
        //设置GridView的子项点击事件
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null entry at the tapped position is ignored and the screen stays open.
                if (EventTagEditActivity.this.tagList.get(position) != null) {
                    myTagText.setText(tagList.get(position));
                    Intent intent = new Intent(EventTagEditActivity.this, EventEditActivity.class);
                    // The text is read back from the label just set, so the returned tag is the
                    // chosen list entry as a string.
                    intent.putExtra("EXTRA_TAG", myTagText.getText().toString());//获取当前选中标签内容
                    // The caller receives result code 999 with EXTRA_TAG; the EventEditActivity
                    // class set on this Intent starts nothing, since setResult only delivers the
                    // extras back.
                    setResult(999, intent);            //返回当前标签内容给上一个界面, 这里的方法是进行标签编辑后返回之前页面
                    finish();                          //结束当前界面
                }
            }
        });
        //返回按钮点击退出当前界面
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the arrow sets no result, so the caller gets the default canceled
                // result and no tag.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
