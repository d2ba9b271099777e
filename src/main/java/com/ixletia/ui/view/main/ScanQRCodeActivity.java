/*
 * Hosts a camera QR scanner, hands the first outcome back to the caller, then closes. A
 * CaptureFragment that uses the my_camera layout is placed in the container and given
 * scanCallback. Success and failure both finish with RESULT_OK, so callers tell them apart by the
 * result_type extra: 1 carries the decoded text, 2 carries an empty string.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 描述:二维码扫描界面
 */
public class ScanQRCodeActivity extends BaseActivity {

    ImageView backButton;
    private CaptureFragment captureFragment;
    /**
     * Each callback sets the result and then finishes the activity.
     */
    CodeUtils.AnalyzeCallback scanCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap bitmap, String result) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", result);
            resultIntent.putExtras(bundle);
            ScanQRCodeActivity.this.setResult(RESULT_OK, resultIntent);
            ScanQRCodeActivity.this.finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
            resultIntent.putExtras(bundle);
            ScanQRCodeActivity.this.setResult(RESULT_OK, resultIntent);
            ScanQRCodeActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_scan_qr_code);
        captureFragment = new CaptureFragment();
        // The camera layout goes into the fragment's arguments, which must happen before the
        // transaction below adds the fragment.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        captureFragment.setAnalyzeCallback(scanCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        initBackButton();
    }

    private void initBackButton() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes without calling setResult, so the caller receives RESULT_CANCELED.
                onBackPressed();
            }
        });
    }

}
