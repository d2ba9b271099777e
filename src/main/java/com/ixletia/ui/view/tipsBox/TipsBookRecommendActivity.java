/*
 * Displays a book recommendation that the launching intent carries as a serializable extra.
 * onCreate reads the extra, then initViews wires the header, where a text button replaces the
 * hidden image button and, like it, goes back. With no extra the activity finishes. Otherwise the
 * books fill a vertical list, and the name, date range, description and source fill text views,
 * with empty values shown as blank.
 */
package com.ixletia.ui.view.tipsBox;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.TipsBookRecommend;
import com.ixletia.ui.adapter.BookListAdapter;

import ui.widget.AutoLinearLayoutManager;

public class TipsBookRecommendActivity extends BaseActivity implements View.OnClickListener{

    ImageView leftButton;
    TextView leftTextView;

    TextView titleView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView dateView;
    private TextView sourceView;

    private RecyclerView booksView;

    TipsBookRecommend recommend;

    BookListAdapter adapter;
    AutoLinearLayoutManager layoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_tips_book_recommend);

        // Must run before initViews, which finishes the page while recommend is still null.
        loadRecommend();
        initViews();
    }

    private void loadRecommend() {
        recommend = (TipsBookRecommend) getIntent().getSerializableExtra("action_mission_info");
    }

    private void initViews() {

        leftButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        descriptionView = (TextView) findViewById(R.id.tv_instructions);
        dateView = (TextView) findViewById(R.id.tv_date);
        booksView = (RecyclerView) findViewById(R.id.rv_book);
        sourceView = (TextView) findViewById(R.id.tv_source);

        layoutManager = new AutoLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        booksView.setLayoutManager(layoutManager);
        leftTextView = (TextView) findViewById(R.id.tv_left);

        leftButton.setVisibility(View.GONE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setOnClickListener(this);

        titleView.setText(R.string.main_box_tips_book_recommend_title);
        leftButton.setOnClickListener(this);

        // The header is already wired when the page finishes here; the return keeps the code below
        // from reading a null recommend.
        if(recommend == null){
            finish();
            return;
        }

        adapter = new BookListAdapter();
        // The adapter takes whatever list getBooks returns, and it is only built once recommend is
        // non-null.
        adapter.setBooks(recommend.getBooks());
        booksView.setAdapter(adapter);

        if ( !TextUtils.isEmpty(recommend.getName())) {
            nameView.setText(recommend.getName());
        } else {
            nameView.setText("");
        }

        // Start "S" and end "E" give "S 至 E". An empty start leaves the layout's text in place and
        // the separator and end are appended to it; an empty end shows the start alone.
        if (!TextUtils.isEmpty(recommend.getStartTime())) {
            dateView.setText(recommend.getStartTime());
        }
        if (!TextUtils.isEmpty(recommend.getEndTime())) {
            dateView.append(" 至 ");
            dateView.append(recommend.getEndTime());
        }

        if ( !TextUtils.isEmpty(recommend.getDescription())) {
            descriptionView.setText(recommend.getDescription());
        } else {
            descriptionView.setText("");
        }

        if ( !TextUtils.isEmpty(recommend.getSource())) {
            sourceView.setText(recommend.getSource());
        } else {
            sourceView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Either header control goes back; any other id falls through with nothing done.
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_left:
                onBackPressed();
                break;
        }
    }
}
