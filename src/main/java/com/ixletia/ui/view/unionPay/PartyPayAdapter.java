/*
 * Supplies a RecyclerView with rows for a list of PartyPay records, using one holder kind for the
 * whole list, chosen by setViewType. Each holder receives the listener, editable flag or request
 * object in its constructor, so callers should set these before rows are created; later changes
 * reach only holders made afterwards. The record list is kept by reference and shared with callers
 * through getPayList. onBindViewHolder hands each holder its record plus whether it is the last
 * one.
 */
package com.ixletia.ui.view.unionPay;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ixletia.ui.listener.SelectListener;
import com.ixletia.ui.view.unionPay.PartyPayApi.CreateOrderRequest;
import com.ixletia.ui.view.unionPay.bean.PartyPay;
import com.ixletia.ui.viewholder.EmptyViewHolder;

import java.util.ArrayList;

public class PartyPayAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    /**
     * Values 1 to 4 pick the four holder classes in onCreateViewHolder. The default 0, or any
     * other value, yields an EmptyViewHolder.
     */
    int viewType;
    ArrayList<PartyPay> payList;

    /**
     * Creates an empty list on first access, so a caller can fill it directly and the adapter
     * shows those rows.
     */
    public ArrayList<PartyPay> getPayList() {
        if(payList==null){
            payList = new ArrayList<>();
        }
        return payList;
    }

    /**
     * Stores the given list itself, so later edits by the caller show up here. Null makes
     * getItemCount return 0. Callers must notify the adapter after changing the list.
     */
    public void setPayList(ArrayList<PartyPay> payList) {
        this.payList = payList;
    }

    /**
     * Appends in place. The adapter's own list is created even when the input is null or empty,
     * and that case then returns without adding anything.
     */
    public void addPayList(ArrayList<PartyPay> payList){
        if(this.payList == null){
            this.payList = new ArrayList<>();
        }
        if(payList==null||payList.isEmpty()) return;
        this.payList.addAll(payList);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Read only when a holder of type 4 is created, so toggling it does not change rows that
     * already exist.
     */
    boolean editable = false;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    SelectListener listener;

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    PartyPayClickListener deleteRequest;

    public void setDeleteRequest(PartyPayClickListener deleteRequest) {
        this.deleteRequest = deleteRequest;
    }

    CreateOrderRequest createOrderRequest;

    public void setCreateOrderRequest(CreateOrderRequest createOrderRequest) {
        this.createOrderRequest = createOrderRequest;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType parameter is ignored. getItemViewType isn't overridden, so every row gets
        // the holder picked by the field.
        if(this.viewType == 1){
            return new UnpaidPayViewHolder(parent,listener);
        }else if(this.viewType == 2){
            return  new PaidViewHolder(parent);
        }else if(this.viewType == 3){
            return new CreateOrderViewHolder(parent,createOrderRequest);
        }else if(this.viewType == 4){
            return new PaidPayViewHolder(parent,deleteRequest,editable);
        }
        return new EmptyViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch checks the position against the list size, so an out-of-range position
        // leaves the holder unbound instead of throwing. E.g. with 3 records, position 2 binds
        // with isLast true, and positions 0 and 1 bind with false.
        if(holder instanceof UnpaidPayViewHolder){
            if(position < payList.size()){
                if(position == payList.size()-1){
                    ((UnpaidPayViewHolder) holder).bind(payList.get(position),true);
                }else{
                    ((UnpaidPayViewHolder) holder).bind(payList.get(position),false);
                }
            }
        }else if(holder instanceof PaidViewHolder){
            if(position < payList.size()){
                if(position == payList.size()-1){
                    ((PaidViewHolder) holder).bindData(payList.get(position),true);
                }else{
                    ((PaidViewHolder) holder).bindData(payList.get(position),false);
                }
            }
        }else if(holder instanceof CreateOrderViewHolder){
            if(position < payList.size()){
                if(position == payList.size()-1){
                    ((CreateOrderViewHolder) holder).bind(payList.get(position),true);
                }else{
                    ((CreateOrderViewHolder) holder).bind(payList.get(position),false);
                }
            }
        }else if(holder instanceof PaidPayViewHolder){
            if(position < payList.size()){
                if(position == payList.size()-1){
                    ((PaidPayViewHolder) holder).bind(payList.get(position),true);
                }else{
                    ((PaidPayViewHolder) holder).bind(payList.get(position),false);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list never set or created gives an empty adapter rather than an exception.
        return payList== null ? 0 : payList.size();
    }

}
