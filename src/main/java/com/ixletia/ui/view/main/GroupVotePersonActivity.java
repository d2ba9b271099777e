/*
 * Lists the people who submitted a group vote and, when one is tapped, loads that person's
 * submitted answers and shows them in LookGroupVoteActivity. The voter list, a vote type and the
 * GroupVote all arrive as intent extras. The header columns are shifted depending on whether the
 * vote is secret. For each tap, the shared GroupVote is first cleared of every selection and
 * input, then marked with the chosen voter's answers, and that same object is passed on to the
 * viewer.
 */
package com.ixletia.ui.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.base.network.Network;
import com.ixletia.bean.GroupQuestion;
import com.ixletia.bean.GroupVote;
import com.ixletia.bean.VoteUser;
import com.ixletia.ui.adapter.VoteUserAdapter;
import com.ixletia.ui.listener.ListResultListener;
import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.dataRequest.GroupVoteRequest;

import java.util.ArrayList;

import utils.CommonUtil;
import utils.DialogHelper;

/**
 * 投票人员列表界面
 */

public class GroupVotePersonActivity extends BaseActivity implements View.OnClickListener{

    ArrayList<VoteUser> voteUsers;
    /**
     * Passed to the adapter and forwarded unchanged to the viewer; defaults to 0 when the extra is
     * missing.
     */
    int voteType = 0;
    /**
     * Shared across taps and mutated in place by each loaded submission.
     */
    GroupVote vote;

    ImageView backButton;
    TextView titleView;
    TextView tabNameView;
    TextView tabPositionView;
    TextView tabChoiceView;
    RecyclerView recyclerView;
    VoteUserAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Handed as is to every loadSubmittedVote call.
     */
    Network.Cancelable request;
    DialogHelper dialogHelper;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_member_auth );

        loadIntentData();
        initViews();
    }

    private void loadIntentData() {
        // Created before the views because each submission load receives it.
        dialogHelper = new DialogHelper( getSupportFragmentManager( ) );
        // Missing extras leave voteUsers and vote null and voteType 0.
        voteUsers = (ArrayList<VoteUser>) getIntent().getSerializableExtra( "tag_group_vote_person" );
        voteType = getIntent().getIntExtra( "tag_group_vote_person_type",0 );
        vote = (GroupVote) getIntent().getSerializableExtra( "tag_group_vote" );

    }

    private void initViews() {

        recyclerView  = (RecyclerView) findViewById(R.id.rv_list);
        backButton =  (ImageView) findViewById(R.id.iv_left);
        titleView =  (TextView) findViewById(R.id.tv_title);
        tabNameView =  (TextView) findViewById(R.id.tv_tab_name);
        tabPositionView =  (TextView) findViewById(R.id.tv_tab_position);
        tabChoiceView =  (TextView) findViewById(R.id.tv_tab_choice);

        // The member layout's header is reused: its second column is relabelled as submit time and
        // its third as the action column.
        tabPositionView.setVisibility(View.VISIBLE);
        tabPositionView.setText(getString(R.string.main_dlg_submit_time));
        tabChoiceView.setText(getString(R.string.main_handle ));
        titleView.setText(getString(R.string.main_group_vote_detail));
        backButton.setOnClickListener(this);

        // For a secret vote the name column starts at x110, otherwise at x210; the position column
        // sits at x450 in both cases. With no vote the layout's own positions stay.
        if(vote != null){
            if(vote.isSecret()){

                // Each header view gets fresh params copied from its current ones, with a left
                // margin and vertical centring added.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tabNameView.getLayoutParams());
                lp.setMargins(getResources().getDimensionPixelSize( R.dimen.x110 ), 0, 0, 0);
                lp.addRule( RelativeLayout.CENTER_VERTICAL);
                tabNameView.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(tabPositionView.getLayoutParams());
                lp.setMargins(getResources().getDimensionPixelSize( R.dimen.x450 ), 0, 0, 0);
                lp.addRule( RelativeLayout.CENTER_VERTICAL);
                tabPositionView.setLayoutParams(lp);

            }else{
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(tabNameView.getLayoutParams());
                lp.setMargins(getResources().getDimensionPixelSize( R.dimen.x210 ), 0, 0, 0);
                lp.addRule( RelativeLayout.CENTER_VERTICAL);
                tabNameView.setLayoutParams(lp);

                lp = new RelativeLayout.LayoutParams(tabPositionView.getLayoutParams());
                lp.setMargins(getResources().getDimensionPixelSize( R.dimen.x450 ), 0, 0, 0);
                lp.addRule( RelativeLayout.CENTER_VERTICAL);
                tabPositionView.setLayoutParams(lp);
            }
        }


        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VoteUserAdapter( );
        recyclerView.setAdapter( adapter);

        adapter.setData(voteUsers, voteType);
        adapter.notifyDataSetChanged(  );

        adapter.setListener(new SelectListener() {
            @Override
            public void onSelect(Object obj) {

                VoteUser voteUser = (VoteUser)obj;
                // Without a vote there is no id to query, so the tap is ignored.
                if(vote == null ){
                    return;
                }
                GroupVoteRequest  partyVoteRequest = new GroupVoteRequest();

                // Fetches this voter's submission by vote id and the voter's submit id; the
                // callback receives a list of GroupQuestion.
                partyVoteRequest.loadSubmittedVote(  request , dialogHelper,vote.getId(),voteUser.getSubmitID(), new ListResultListener() {
                    @Override
                    public void onListLoaded(ArrayList list ) {

                        if(vote == null ){
                            return;
                        }

                        if(list == null){
                            return;
                        }

                        //先置选项为未选
                        for(int i = 0; i < vote.getQuestions().size(); i ++ ){
                            for(int j = 0; j < vote.getQuestions().get(i).getOptions().size(); j ++){
                                if( vote.getQuestions().get(i).getOptions().get(j).isSelected() ){
                                    vote.getQuestions().get(i).getOptions().get(j).setSelected(false);
                                }

                                if(vote.getQuestions().get(i).getOptions().get(j).isNeedInput() ){
                                    vote.getQuestions().get(i).getOptions().get(j).setInputContent("");
                                }
                            }
                        }
                        //设置已选内容
                        for(int i = 0; i < vote.getQuestions().size(); i ++ ){
                            // Each question is paired with the returned question of the same id,
                            // then options are paired by OptID. For example, if question q1 comes
                            // back with option o2 carrying input "x", then o2 is selected, given
                            // content "x" and flagged as needing input.
                            for(int j = 0; j < list.size(); j ++){

                                if(vote.getQuestions().get(i).getId().equals(((GroupQuestion)list.get(j)).getQuestionID()) ){

                                    for(int m = 0; m < vote.getQuestions().get(i).getOptions().size(); m ++){
                                        for(int n = 0; n < ((GroupQuestion)list.get(j)).getOptions().size(); n ++){
                                            if(vote.getQuestions().get(i).getOptions().get(m).getOptID().equals(((GroupQuestion)list.get(j)).getOptions().get(n).getOptID())){
                                                vote.getQuestions().get(i).getOptions().get(m).setSelected(true);
                                                // The break leaves only the innermost loop, and only
                                                // after a match that carries input text; a match
                                                // without text keeps scanning.
                                                if(!TextUtils.isEmpty(((GroupQuestion)list.get(j)).getOptions().get(n).getInputStr())){
                                                    vote.getQuestions().get(i).getOptions().get(m).setInputContent(((GroupQuestion)list.get(j)).getOptions().get(n).getInputStr());
                                                    vote.getQuestions().get(i).getOptions().get(m).setNeedInput(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }


                        // The viewer gets the mutated vote and the same vote type; request code 0
                        // has no result handling in this class.
                        Intent intent = new Intent(GroupVotePersonActivity.this, LookGroupVoteActivity.class);
                        intent.putExtra("tag_group_vote", vote);
                        intent.putExtra("tag_group_vote_person_type", voteType);

                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void onError(String msg ) {
                        CommonUtil.showToast(GroupVotePersonActivity.this, msg, 1000);
                    }
                });
            }
        });


    }



    @Override
    public void onClick(View v) {

        // The back icon is matched by reference rather than by view id.
        if(v ==  backButton){
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy ( ) {
        super.onDestroy( );
    }
}
