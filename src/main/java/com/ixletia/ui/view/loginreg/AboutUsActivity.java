/*
 * A contact screen with a title bar and two text fields that copy their text on long press. A QR
 * image can be saved to the device gallery. A long press on the image asks for confirmation. On
 * confirm, the bundled drawable is decoded and written by saveBitmap as a JPEG under DCIM/Camera,
 * and the media store is then told about the new file so the gallery can list it.
 */
package com.ixletia.ui.view.loginreg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.ui.listener.ConfirmDialogListener;
import com.ixletia.ui.view.dialog.EditDialogFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import utils.CommonUtil;
import utils.CopyOnLongClickHelper;
import utils.SpanTextUtils;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
    TextView titleView;
    ImageView backButton;
    ImageView qrCodeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about_us);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        ((RelativeLayout)findViewById(R.id.ll_title)).setBackground(getResources().getDrawable(R.color.transparent));
        qrCodeView = (ImageView) findViewById(R.id.iv_bottom_erweima);
        backButton.setOnClickListener(this);
        titleView.setText("联系我们");
        TextView bottomConent = (TextView) findViewById(R.id.tv_bottom_number);
        TextView qqContent = (TextView) findViewById(R.id.qq_content);

        qqContent.setText("12345678");
        String temp="扫码关注微信公众号";
        String temp2 = "\n使用问题请留言！";
        // Builds the bottom text from three parts: two fixed strings and the account name. All
        // three are at size 14, and only the account name uses the red color.
        SpanTextUtils.setThreePartText(temp,temp2,"example_account", 14,14,14, R.color.new_mine_top_content_text, R.color.new_40_red_bg, R.color.new_mine_top_content_text,bottomConent,this,false);
        // Long-pressing the bottom text copies the account name, not the whole displayed text.
        new CopyOnLongClickHelper(this,bottomConent,"example_account");
        new CopyOnLongClickHelper(this,qqContent,null);
        // The confirmation dialog appears on each long press of the QR image. Only the positive
        // button saves; both buttons dismiss with state loss allowed.
        findViewById(R.id.iv_bottom_erweima).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EditDialogFragment dialogFragment = EditDialogFragment.newInstance("提示" , "是否保存该图片?", "取消" , "确定");
                dialogFragment.setActionListener(new ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogFragment dialog) {
                        Bitmap drawable = BitmapFactory.decodeResource(getResources(), R.drawable.icon_login_code);
                        saveBitmap(drawable);
                        // The toast is shown by saveBitmap once the file is written. Exceptions
                        // inside saveBitmap are caught and printed there.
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
                dialogFragment.show(getActivity().getSupportFragmentManager() , "tag_dialog");
                return false;
            }
        });

    }

    /**
     * 扫面刷新相册所用方法
     */
    private void saveBitmap(Bitmap bmp) {
        // 首先保存图片
        String path = Environment.getExternalStorageDirectory()
                + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        // mkdir creates only the last directory, so this relies on external storage and DCIM
        // already existing.
        File appDir = new File(path, "");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The current time in milliseconds names the file, so repeated saves in different
        // milliseconds produce separate files, for example 1700000000000.jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality. A failure to open or write the file returns
            // early, so no scan and no toast follow.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            // The stream is closed on every path, including the early returns above.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
// 最后通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KITKAT (API 19) on, the file is scanned directly. Older releases get a scan
            // broadcast instead.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        } else {//API 19 以下
            Intent intent = null;
            //判断存储的文件是文件还是文件夹
            if (file.isDirectory()){
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            }else{
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            }
            sendBroadcast(intent);
        }
        // The toast is reached only after the file was written without an exception.
        CommonUtil.showToast(this, "保存成功", 1000);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes this screen.
        if (v == backButton){
            finish();
        }
    }

    /**
     * Launches this screen from any context.
     */
    public static void start(Context context){
        Intent intent = new Intent(context , AboutUsActivity.class);
        context.startActivity(intent);
    }
}
