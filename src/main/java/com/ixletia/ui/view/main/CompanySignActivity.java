/*
 * Lists user sign-in statuses passed in the intent under "extra_list_user_signin" in a vertical
 * RecyclerView. It reuses the layout_lately_read layout under its own title, and the title bar's
 * back button goes back. readIntent must run before initViews, because initViews hands the list to
 * the adapter.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.UserSigninStatus;
import com.ixletia.ui.adapter.SigninStatusAdapter;

import java.util.ArrayList;

public class CompanySignActivity extends BaseActivity implements View.OnClickListener {
    ArrayList<UserSigninStatus> signinStatuses;
    SigninStatusAdapter signinAdapter;
    RecyclerView signinList;
    LinearLayoutManager layoutManager;

    TextView tvTitle;
    ImageView ivLeft;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lately_read);
        readIntent();
        initViews();
    }

    public void readIntent() {
        // Unchecked cast of the serialized extra. It is null when the extra is absent and is
        // passed to the adapter as is.
        signinStatuses= (ArrayList<UserSigninStatus>) getIntent().getSerializableExtra("extra_list_user_signin");
    }

    public void initViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle.setText(getString(R.string.main_dynamic_company_people));
        ivLeft.setOnClickListener(this);

        signinList= (RecyclerView) findViewById(R.id.rv_list);
        layoutManager=new LinearLayoutManager(CompanySignActivity.this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        signinList.setLayoutManager(layoutManager);
        signinAdapter=new SigninStatusAdapter();
        signinList.setAdapter(signinAdapter);

        // The statuses are set once, after the adapter is attached, and then a full refresh is
        // requested explicitly.
        signinAdapter.setStatuses(signinStatuses);
        signinAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == ivLeft) {
            onBackPressed();
        }

    }
}
