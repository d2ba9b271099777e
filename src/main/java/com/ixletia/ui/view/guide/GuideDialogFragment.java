/*
 * A full-screen dialog that walks the user through three overlay images, one per tap. Taps
 * anywhere on the root view advance currentStep, and showCurrentGuide shows the image for that
 * step and hides the rest. The close button dismisses at any time. On the last step the extra
 * bottom image is moved clear of the on-screen navigation bar, using isNavigationBarShown.
 */
package com.ixletia.ui.view.guide;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixletia.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import utils.DensityUtils;

public class GuideDialogFragment extends DialogFragment{
    ImageView closeButton;
    ImageView guideOne;
    ImageView guideTwo;
    ImageView guideThreeTop;
    ImageView guideThreeBottom;
    RelativeLayout root;

    private Activity activity;

    private int currentStep;
    /**
     * Ordered list of per-step images: index 0, 1 and 2 match currentStep. guideThreeBottom is
     * left out, so the loop never hides it.
     */
    private List<ImageView> guideViews = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL,R.style.Dialog_Fullscreen);
        int currentAPIVersion = Build.VERSION.SDK_INT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_guide_main,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        closeButton = (ImageView) view.findViewById(R.id.main_close);
        guideOne = (ImageView) view.findViewById(R.id.main_guide01);
        guideTwo = (ImageView) view.findViewById(R.id.main_guide02);
        guideThreeTop = (ImageView) view.findViewById(R.id.main_guide03_1);
        guideThreeBottom = (ImageView) view.findViewById(R.id.main_guide03_2);
        root = (RelativeLayout) view.findViewById(R.id.guide_main_rl);
        guideViews.add(guideOne);
        guideViews.add(guideTwo);
        guideViews.add(guideThreeTop);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Each tap moves one step forward. Tapping past the last image (currentStep becomes 3)
        // makes showCurrentGuide dismiss the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentStep++;
                showCurrentGuide();
            }
        });
        showCurrentGuide();
    }

    /**
     * Shows only the image at currentStep. For example, step 1 shows guideTwo and hides guideOne
     * and guideThreeTop. Step 2 also reveals guideThreeBottom, with a 4dp right margin and a
     * bottom margin of 178dp when a navigation bar is shown or 134dp when it is not.
     */
    private void showCurrentGuide(){
        if (currentStep < guideViews.size()){
            for (int i = 0 ; i < guideViews.size() ; i++){
                if (currentStep == i){
                    if (currentStep == 2){
                        guideThreeBottom.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)guideThreeBottom.getLayoutParams();
                        if (isNavigationBarShown(activity)){
                            lp.setMargins(0,0, DensityUtils.dp2px(activity,4.0F), DensityUtils.dp2px(activity,178.0F));
                        }else{
                            lp.setMargins(0,0, DensityUtils.dp2px(activity,4.0F), DensityUtils.dp2px(activity,134.0F));
                        }

                        guideThreeBottom.setLayoutParams(lp);
                    }
                    guideViews.get(i).setVisibility(View.VISIBLE);
                }else{
                    guideViews.get(i).setVisibility(View.GONE);
                }
            }
        }else{
            dismissAllowingStateLoss();
        }
        // The close button is hidden on the last step, so the final tap is what closes the dialog.
        if (currentStep == guideViews.size()-1){
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from the framework boolean resource. getIdentifier returns 0 when that resource is
     * missing, hence the id > 0 check. The system property then overrides it: "1" means no
     * navigation bar, "0" means there is one, and any other value leaves the resource result.
     */
    public static boolean isNavigationBarShown(Context context) {
        boolean result = false;
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar","bool","android");
        if(id > 0){
            result = res.getBoolean(id);
        }
        // SystemProperties.get is static and is reached by reflection, so any failure here is
        // swallowed and the resource-based result is kept.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {// 隐藏虚拟按键
                result = false;
            } else if ("0".equals(navBarOverride)) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean hasNavigationBarView(@NonNull final Activity insideActivity){
        ViewGroup rootView = (ViewGroup) insideActivity
                .getWindow().getDecorView();

        if(rootView == null){
            return false;
        }

        // Only direct children of the decor view are checked. Children with NO_ID are skipped
        // because looking up an invalid id's entry name would throw.
        for(int i = 0; i < rootView.getChildCount(); i++){
            String resourceName;
            String packageName=rootView.getChildAt(i).getContext().getPackageName();
            if (rootView.getChildAt(i).getId() != View.NO_ID) {
                resourceName = insideActivity.getResources().getResourceEntryName(rootView.getChildAt(i).getId());
                if ("navigationBarBackground".equals(resourceName)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
