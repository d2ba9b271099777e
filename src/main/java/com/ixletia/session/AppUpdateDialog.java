/*
 * Full-screen update prompt driven by an AppUpdateManager, which must be attached with setManager
 * before the view is created. The manager supplies the HTML tip text and the update level. At
 * level 1 the "next time" row is hidden and the manager makes the dialog non-cancelable. The
 * update button sends the user to an installed app-store app or, failing that, opens a web or
 * store address. Destroying a level-1 dialog stops the manager's download.
 */
package com.ixletia.session;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseDialogFragment;

import java.util.List;

public class AppUpdateDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView imgBottom;
    private ImageView imgRocket;
    private Button btnUpdate;
    private LinearLayout llNextTime;
    private TextView tvInfo;

    private AppUpdateManager manager;
    private ProgressBar progressBar;


    public void setManager(AppUpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_force, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imgBottom = view.findViewById(R.id.img_bottom);
        imgRocket = view.findViewById(R.id.img_rocket);
        btnUpdate = view.findViewById(R.id.btn_update);
        tvInfo = view.findViewById(R.id.tv_info);
        progressBar = view.findViewById(R.id.progressbar);
        llNextTime = view.findViewById(R.id.ll_next_time);

        // Checked after the views are bound and before any manager field is read, since the tip
        // and the level both come from the manager.
        if (manager == null) {
            throw new IllegalStateException("Haven't set setController(AppUpdate manager) for AppUpdateFragmentDialog.class");
        }

        tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
        // This second call replaces the scrolling method, so LinkMovementMethod is the one in
        // effect; it lets links in the HTML tip be tapped.
        tvInfo.setMovementMethod(LinkMovementMethod.getInstance());
        tvInfo.setText(Html.fromHtml(manager.versionInfo.tip));

        progressBar.setVisibility(View.GONE);
        btnUpdate.setOnClickListener(this);
        view.findViewById(R.id.ll_next_time).setOnClickListener(this);
        // At level 1 the row is hidden, and showDialog also calls setCancelable(false), so the
        // update button is the only action left.
        view.findViewById(R.id.ll_next_time).setVisibility(manager.versionInfo.level != 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Ignores calls made before onViewCreated has bound the bar and calls made while the bar is
     * not visible; onViewCreated sets the bar to GONE.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(progress);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The download is paused and the downloader service unbound only at level 1; a dismissed
        // lower-level dialog leaves any download running.
        if (manager.versionInfo.level == 1) {
            manager.cancel();
        }
    }


    /**
     * Scans every installed package and compares names ignoring case; returns false when none
     * matches.
     */
    public boolean isQqDownloaderInstalled() {
        List<PackageInfo> list;
        PackageManager pm = getActivity().getPackageManager();
        list = pm.getInstalledPackages(0);
        for (int idx = 0; idx < list.size(); idx++) {
            if (list.get(idx).packageName.equalsIgnoreCase("com.tencent.android.qqdownloader")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update: {
                // Launches the store app first, then 1.5 seconds later opens this app's market
                // details page inside it through its link activity; a failure in that second step
                // is only printed.
                if (isQqDownloaderInstalled()) {
                    startActivity(getActivity().getPackageManager()
                            .getLaunchIntentForPackage("com.tencent.android.qqdownloader"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent appIntent = new Intent();
                            appIntent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                            try {
                                appIntent.setClassName("com.tencent.android.qqdownloader",
                                        "com.tencent.pangu.link.LinkProxyActivity");
                                appIntent.setData(uri);
                                startActivity(appIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1500);
                } else {
                    // Fallback address. A versionInfo.url without ".apk" replaces it, and a
                    // non-empty link replaces both. For example, url "page" with an empty link
                    // opens "page", while url "x.apk" with an empty link keeps the fallback.
                    String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ixletia";
                    if (manager != null) {
                        if (!manager.versionInfo.url.contains(".apk")) {
                            url = manager.versionInfo.url;
                        }
                        if (!TextUtils.isEmpty(manager.versionInfo.link)) {
                            url = manager.versionInfo.link;
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                }
                break;
            }
            case R.id.ll_next_time: {
                // Allows state loss, so the dismiss does not throw if the activity has already
                // saved its state.
                dismissAllowingStateLoss();
                break;
            }
        }
    }
}
