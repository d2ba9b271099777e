/*
 * Shows a PaperObj's title and contents in a full-screen dialog with a vertical list. The paper
 * travels in the fragment arguments under the key "paper" through newInstance. onViewCreated reads
 * it back, and onSaveInstanceState writes it to the saved state so a recreated dialog finds it
 * again. onViewCreated then hands it to a PaperAdapter.
 */
package com.ixletia.ui.view.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseDialogFragment;
import com.ixletia.bean.PaperObj;
import com.ixletia.ui.adapter.PaperAdapter;

import utils.VersionUtils;

public class PaperDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    ImageView closeButton;
    TextView titleView;
    RecyclerView recyclerView;
    PaperAdapter adapter;

    /**
     * Null when the dialog was built without arguments or restored from a state where no paper was
     * saved; the title then falls back to the fixed text and the adapter receives null.
     */
    PaperObj paper;


    /**
     * Puts the paper into the argument bundle, which the framework keeps across recreation; the
     * key must match the one read in onViewCreated.
     */
    public static PaperDialogFragment newInstance(PaperObj paper){
        PaperDialogFragment dialogFragment = new PaperDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("paper", paper);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_title_recyclerview, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh dialog reads the arguments; a recreated one reads the key that
        // onSaveInstanceState wrote.
        if (savedInstanceState == null){
            Bundle args = getArguments();
            if (args != null){
                paper = (PaperObj)args.getSerializable("paper");
            }
        } else {
            paper = (PaperObj)savedInstanceState.getSerializable("paper");
        }
        closeButton = (ImageView)view.findViewById(R.id.iv_left);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        recyclerView = (RecyclerView)view.findViewById(R.id.list);
        // From Android M the theme-aware getColor overload is used; older releases only offer the
        // single-argument form.
        if(VersionUtils.isAtLeastM()){
            recyclerView.setBackgroundColor(getActivity().getResources().getColor(R.color.white, getActivity().getTheme()));
        }else{
            recyclerView.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
        }
        closeButton.setOnClickListener(this);

        if (paper != null && !TextUtils.isEmpty(paper.getTitle()))
            titleView.setText(paper.getTitle());
        else
            titleView.setText("测试题");
        // set recyclerview linear display
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new PaperAdapter();
        adapter.setPaper(paper);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (paper != null) {
            outState.putSerializable("paper", paper);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                // Dismissing while allowing state loss avoids an exception if the click arrives
                // after the state was saved.
                dismissAllowingStateLoss();
                break;
        }
    }

}
