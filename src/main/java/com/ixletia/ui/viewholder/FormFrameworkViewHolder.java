/*
 * A row holding a 4-column vertical grid of users backed by UserAdapter2. Its divider line and
 * group label are shown or hidden once, when the holder is made, from the tag and code pair.
 * setData later replaces the grid's users.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.ui.adapter.UserAdapter2;
import com.ixletia.ui.listener.SelectListener;

import java.util.ArrayList;

import ui.widget.WrappableGridLayoutManager;

public class FormFrameworkViewHolder extends BaseViewHolder{
    RecyclerView recyclerView;
    WrappableGridLayoutManager layoutManager;
    UserAdapter2 adapter;
    View dividerLine;
    TextView groupText;

    public FormFrameworkViewHolder(ViewGroup parent, SelectListener listener, int tag, int code) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_framework, parent, false));
        recyclerView=itemView.findViewById(R.id.rv_list);
        dividerLine=itemView.findViewById(R.id.line1);
        groupText=itemView.findViewById(R.id.tv_group);
        // WrappableGridLayoutManager with 4 spans; the orientation is set to vertical explicitly
        // below.
        layoutManager=new WrappableGridLayoutManager(parent.getContext(),4);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserAdapter2();
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);

        // Tag 1 always shows the group label. It shows the divider for code 3 and hides it for
        // code 2. Tag 2 always hides the divider; it shows the label for code 2 and hides it for
        // code 3. Any other tag or code leaves the layout's defaults.
        if(tag==1)
        {
            if(code==3)
                dividerLine.setVisibility(View.VISIBLE);
            else if(code==2)
                dividerLine.setVisibility(View.GONE);
            groupText.setVisibility(View.VISIBLE);
        }else if(tag==2)
        {
            dividerLine.setVisibility(View.GONE);
            if(code==2)
                groupText.setVisibility(View.VISIBLE);
            else if(code==3)
                groupText.setVisibility(View.GONE);
        }
    }

    /**
     * The object must be an ArrayList, or the cast throws ClassCastException. The raw list goes to
     * the adapter, which then redraws fully.
     */
    public void setData(Object object)
    {
        ArrayList userEntities=(ArrayList) object;
        adapter.setUsers(userEntities);
        adapter.notifyDataSetChanged();
    }
}
