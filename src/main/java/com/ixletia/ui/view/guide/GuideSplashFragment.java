/*
 * One page of the welcome pager. It reads its image and an "is last page" flag from its arguments.
 * Only the last page shows a button that records that the guide is done and opens the main screen.
 */
package com.ixletia.ui.view.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.ActivityStack;
import com.ixletia.app.BaseFragment;
import com.ixletia.store.UserPreferences;
import com.ixletia.ui.view.main.MainFrameActivity;

/**
 * Description: 开启引导页
 */
public class GuideSplashFragment extends BaseFragment {
    RelativeLayout root;
    ImageView background;
    TextView goButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_guide_splash,container,false);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        root = (RelativeLayout) view.findViewById(R.id.ll_bg);
        goButton = (TextView) view.findViewById(R.id.tv_go);
        background = (ImageView) view.findViewById(R.id.iv_bg);
        // getBoolean and getInt default to false and 0 when a key is absent, so a page built
        // without arguments keeps the layout's image and hides the button.
        boolean isEnd = getArguments().getBoolean("action_end");
        int resId = getArguments().getInt("action_res");
        if (resId > 0){
            background.setImageResource(resId);
        }
        // The button is hidden on every page but the last. On the last page, its click clears the
        // tracked activities through ActivityStack, saves the guide-finished flag in
        // UserPreferences, then starts MainFrameActivity with a slide-in animation for both enter
        // and exit.
        if (isEnd){
            goButton.setVisibility(View.VISIBLE);
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityStack.finishAllActivities();
                    UserPreferences.setGuideSplshEnd(getActivity(),true);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MainFrameActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left,R.anim.slide_in_left);
                }
            });
        }else{
            goButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
