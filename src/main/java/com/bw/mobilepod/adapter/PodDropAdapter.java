/*
 * Shows drop records in a RecyclerView, and filter can narrow the list by customer name. Each row
 * shows the customer's local name, a sub-district, district and province line, two summary fields
 * and three remarks. Row taps go to the registered ItemClickListener with the adapter position.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.Drop;

import java.util.ArrayList;
import java.util.List;

public class PodDropAdapter extends RecyclerView.Adapter<PodDropAdapter.ViewHolder> {
    Context context;
    /**
     * listData is the caller's list and is what the adapter displays. searchList is a private copy
     * taken at construction and is the source every filter draws from, so items added to the
     * caller's list later are dropped on the next filter.
     */
    List<Drop> listData, searchList;
    LayoutInflater mInflater;
    public PodDropAdapter(Context context, List<Drop> listData){
        this.context=context;
        this.mInflater=LayoutInflater.from(context);
        this.listData=listData;
        this.searchList=new ArrayList<>();
        this.searchList.addAll(listData);
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.adapter_pod_drop,parent,false);
        return new PodDropAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PodDropAdapter.ViewHolder holder, int position) {
        Drop drop=listData.get(position);
        holder.nameTV.setText(drop.cus_Localname);
        holder.subTV.setText(drop.geo_Sub +" "+drop.geo_Dis+" "+drop.geo_Prv);
        holder.status2TV.setText(drop.sum_Status2);
        holder.allInvTV.setText(drop.sum_AllInv);
        holder.txvRemark1.setText(drop.remark1);
        holder.txvRemark2.setText(drop.remark2);
        holder.txvRemark3.setText(drop.remark3);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameTV,subTV,status2TV,allInvTV,txvRemark1, txvRemark2, txvRemark3;
        public ViewHolder(View itemView) {
            super(itemView);
            nameTV=itemView.findViewById(R.id.nameTV);
            subTV=itemView.findViewById(R.id.subTV);
            status2TV=itemView.findViewById(R.id.status2TV);
            allInvTV=itemView.findViewById(R.id.allInvTV);
            txvRemark1=itemView.findViewById(R.id.txvRemark1);
            txvRemark2=itemView.findViewById(R.id.txvRemark2);
            txvRemark3=itemView.findViewById(R.id.txvRemark3);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            if(mClickListener!=null) mClickListener.onItemClick(view,getAdapterPosition());

        }
    }
    ItemClickListener mClickListener;
    public void onItemClickListener(ItemClickListener itemClickListener){
        this.mClickListener=itemClickListener;
    }

    public void filter(String string){
        String search=string.toLowerCase();
        // Clearing listData also clears the caller's list, since both are the same object; the
        // filter then rebuilds it in place from searchList.
        listData.clear();
        if(search.length()==0){
            listData.addAll(searchList);
        }else{
            for(Drop drop:searchList){
                // This is a case-insensitive substring match that keeps the order of searchList.
                // For example, "AB" lowercases to "ab" and keeps a drop named "Cabin". Both the
                // search string and cus_Localname must be non-null, and an empty string restores
                // the full copy.
                if(drop.cus_Localname.toLowerCase().contains(search)){
                    listData.add(drop);
                }
            }
        }
        // A full refresh is needed because any number of rows may have been added or removed.
        notifyDataSetChanged();
    }

}
