/*
 * Lists Experience records in ExperienceViewHolder3 holders, each given the SelectListener stored
 * at the moment it is created, so calling setListener later does not reach holders that already
 * exist. setExperiences replaces the list without notifying the view.
 */
package com.ixletia.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.viewholder.ExperienceViewHolder3;

import greendao.robot.Experience;

import java.util.ArrayList;

public class ExperienceAdapter2 extends RecyclerView.Adapter{

    SelectListener listener;
    ArrayList<Experience> experiences;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  createExperienceHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindExperience((ExperienceViewHolder3) holder, position);
    }

    public void setListener(SelectListener listener){
        this.listener = listener;
    }

    public void setExperiences(ArrayList<Experience> experiences){
        this.experiences = experiences;
    }

    public ExperienceViewHolder3 createExperienceHolder(ViewGroup parent, int viewType){
        return new ExperienceViewHolder3(parent, listener);
    }

    public void bindExperience(ExperienceViewHolder3 holder, int position){
        // A position outside the list is skipped; getItemCount returns 0 for a null list, so no
        // bind runs before a list is set.
        if(position < experiences.size()){
            holder.bind(experiences.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if(experiences == null){
            return 0;
        }
        return experiences.size();
    }
}
