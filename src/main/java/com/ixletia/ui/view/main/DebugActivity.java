/*
 * Debug settings screen with three mutually exclusive server checkboxes, a reader-debug toggle
 * bound to the static FBReaderApp.IS_READ_DEBUG, and a restart button that logs the user out and
 * relaunches the splash screen in a new task. Pressing back closes the screen and starts the
 * application's background services.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.app.BaseApplication;
import com.ixletia.app.UserManager;
import com.ixletia.ui.view.SplashActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * 调试模式配置界面
 */
public class DebugActivity extends BaseActivity implements View.OnClickListener {
    TextView tvTitle;
    TextView tvTag;
    ImageView ivLeft;

    //环境设置
    CheckBox originCheck;
    /**
     * With originCheck, one of three server choices kept mutually exclusive by their listeners.
     */
    CheckBox check123;
    CheckBox otherCheck;
    TextView tvServerOther;//自选域名
    TextView tvSet;
    TextView tvRestart;

    LinearLayout llRead;
    CheckBox readCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_debug);
        initViews();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        // The toolbar back arrow is hidden, so the screen is left through the hardware back key
        // handled in onKeyDown.
        ivLeft.setVisibility(View.GONE);

        tvTag = (TextView) findViewById(R.id.tv_tag);
        originCheck = (CheckBox) findViewById(R.id.cb_origin);
        check123 = (CheckBox) findViewById(R.id.cb_123);
        otherCheck = (CheckBox) findViewById(R.id.cb_other);
        readCheck = (CheckBox) findViewById(R.id.cb_read);
        tvServerOther = (TextView) findViewById(R.id.tv_server_other);
        tvSet = (TextView) findViewById(R.id.tv_set);
        tvRestart = (TextView) findViewById(R.id.tv_restart);
        llRead = (LinearLayout) findViewById(R.id.ll_read);

        tvSet.setOnClickListener(this);
        tvRestart.setOnClickListener(this);

        tvTitle.setText("调试选项");
        llRead.setVisibility(View.GONE);

        tvTag.setText("release发布版本");

        llRead.setVisibility(View.GONE);

        // Checking one server box unchecks the other two; those nested changes arrive with
        // isChecked false and do nothing, so there is no loop, and unchecking the last box leaves
        // none selected.
        originCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check123.setChecked(false);
                    otherCheck.setChecked(false);
                }
            }
        });

        check123.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    originCheck.setChecked(false);
                    otherCheck.setChecked(false);
                }
            }
        });

        otherCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    originCheck.setChecked(false);
                    check123.setChecked(false);
                }
            }
        });

        readCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The static flag is written on every change, including the programmatic
                // setChecked in onResume.
                FBReaderApp.IS_READ_DEBUG = isChecked;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from the static flag on each resume keeps the box in step with changes made
        // elsewhere.
        readCheck.setChecked(FBReaderApp.IS_READ_DEBUG);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_restart://重启，跳转到splash
                // The user is logged out before the relaunch; CLEAR_TASK with NEW_TASK removes the
                // existing task's activities so the splash screen starts from scratch.
                UserManager.getInstance().logout();
                Intent intent = new Intent();
                intent.setClass(getActivity(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                finish();
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and also starts the background services; Menu is consumed and
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            BaseApplication.getInstance().startBackgroundServices();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
