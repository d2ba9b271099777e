/*
 * Shows one banner image. Once the view exists, the URL is read from the "action_url" argument and
 * passed to FrescoImageLoader for the drawee view; if there is no URL, nothing is loaded.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class BannerFragment extends BaseFragment{

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_banner, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SimpleDraweeView draweeview_image = (SimpleDraweeView) view.findViewById(R.id.draweeview_image);
		// url stays null when the fragment has no arguments, and TextUtils.isEmpty treats null and
		// "" alike, so both cases skip the image load.
		String url = null;
		if(getArguments()!=null){
			url = getArguments().getString("action_url");
		}
		if(!TextUtils.isEmpty(url)){
			FrescoImageLoader.loadImage(url, draweeview_image);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
