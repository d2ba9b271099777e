/*
 * Shows greenDAO Experience entries in ExperienceViewHolder2 rows, one per list entry.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.viewholder.ExperienceViewHolder2;

import greendao.robot.Experience;

import java.util.ArrayList;

public class ExperienceAdapter extends RecyclerView.Adapter{
    ArrayList<Experience> experiences;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindExperience((ExperienceViewHolder2) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Only stores the list; notify the adapter afterwards so the RecyclerView picks up the new
     * count.
     */
    public void setExperiences(ArrayList<Experience> experiences) {
        this.experiences = experiences;
    }

    public ExperienceViewHolder2 createHolder(ViewGroup parent, int viewType){
        return new ExperienceViewHolder2(parent);
    }

    public void bindExperience(ExperienceViewHolder2 holder,int position){

        // Positions at or past the end are left unbound; getItemCount reports 0 for a null list,
        // so binding happens only once a list is set.
        if(position<experiences.size()) {

            holder.bindExperience(experiences.get(position));
        }
    }

    @Override
    public int getItemCount() {

        if(experiences==null)return 0;

        return experiences.size();
    }
}
