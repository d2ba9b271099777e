// Stand-in for zxing-library 2.x (com.uuzuche.lib_zxing), which Maven Central does not serve.
// The real fragment decodes camera preview frames; the camera is a device this stand-in does not
// drive. It shows the layout handed in by CodeUtils.setFragmentArgs, and each frame given to
// analyzeFrame is decoded with zxing core: a code found goes to onAnalyzeSuccess with its text,
// a frame without one to onAnalyzeFailed.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CaptureFragment extends Fragment {

    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
    }

    /** Decodes one camera frame. */
    public void analyzeFrame(Bitmap frame) {
        String result = CodeUtils.decode(frame);
        if (result != null) {
            analyzeCallback.onAnalyzeSuccess(frame, result);
        } else {
            analyzeCallback.onAnalyzeFailed();
        }
    }
}
