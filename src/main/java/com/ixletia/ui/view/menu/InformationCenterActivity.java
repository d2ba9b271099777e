/*
 * Shows a message center screen with two tabs and a vertical list whose rows are built in place
 * from three fixed messages. Clicking a tab only changes which tab is selected; the list stays the
 * same. The back icon leaves through normal back handling.
 */
package com.ixletia.ui.view.menu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.app.BaseActivity;
import com.ixletia.bean.Information;
import com.ixletia.ui.adapter.InformationAdapter;

import java.util.ArrayList;

import ui.widget.SpaceItemDecoration;

/**
 * 消息中心.
 */
public class InformationCenterActivity extends BaseActivity implements View.OnClickListener {

    TextView leftTab;
    TextView rightTab;
    ImageView backIcon;
    RecyclerView messageList;
    InformationAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_information_center);
        initViews();
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_left);
        messageList = (RecyclerView) findViewById(R.id.list);
        leftTab = (TextView) findViewById(R.id.tab_left);
        rightTab = (TextView) findViewById(R.id.tab_right);

        // The left tab starts out selected before the click listeners are attached.
        selectTab(true);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        LinearLayoutManager layoutManger = new LinearLayoutManager(this);
        layoutManger.setOrientation(LinearLayoutManager.VERTICAL);

        //设置间隔
        messageList.addItemDecoration(new SpaceItemDecoration((int)getResources().getDimension(R.dimen.y40)));
        messageList.setLayoutManager(layoutManger);
        messageAdapter = new InformationAdapter();
        ArrayList<Information> list = new ArrayList<>();

        Information infor = new Information();
        // All three messages are stamped with the current time at screen creation, so they show
        // effectively the same time.
        infor.setTime(System.currentTimeMillis());
        infor.setMessage("请各单位在春节之前做好防火防盗准备.");

        Information infor2 = new Information();
        infor2.setTime(System.currentTimeMillis());
        infor2.setMessage("您的学习任务《毛泽东思想》还剩下三天到期,您目前还有完成任务,请及时学习.");

        Information infor3 = new Information();
        infor3.setTime(System.currentTimeMillis());
        infor3.setMessage("学习《党政建设》即将在5天后下架,请及时阅读.");

        // The same three objects are added three times in order, giving nine rows that share three
        // instances; changing one object changes three rows.
        list.add(infor);
        list.add(infor2);
        list.add(infor3);
        list.add(infor);
        list.add(infor2);
        list.add(infor3);
        list.add(infor);
        list.add(infor2);
        list.add(infor3);

        messageAdapter.setInformations(list);
        messageList.setAdapter(messageAdapter);
    }


    /**
     * Keeps exactly one tab selected: true selects the left tab and false selects the right.
     */
    private void selectTab(boolean isLeftSelect){
        if(isLeftSelect){
            leftTab.setSelected(true);
            rightTab.setSelected(false);
        }else {
            leftTab.setSelected(false);
            rightTab.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tab_left:
                // Clicking the tab that is already selected does nothing.
                if(!leftTab.isSelected()){
                    selectTab(true);
                }
                break;
            case R.id.tab_right:
                if(!rightTab.isSelected()){
                    selectTab(false);
                }

                break;
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }
}
