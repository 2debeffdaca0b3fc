/*
 * Shows a list of plain strings in a RecyclerView, one per row in the adapter_br_code layout. Row
 * taps are reported to the registered ItemClickListener with the row's adapter position.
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

import java.util.List;

public class PodDropC1Adapter extends RecyclerView.Adapter<PodDropC1Adapter.ViewHolder> {
    Context context;
    private List<String> listData;
    private LayoutInflater mInflater;

    public PodDropC1Adapter(Context context, List<String> listData){
        this.context=context;
        this.mInflater=LayoutInflater.from(context);
        this.listData=listData;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.adapter_br_code,parent,false);
        return new PodDropC1Adapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PodDropC1Adapter.ViewHolder holder, int position) {
        // Each row shows its string as it is. Because the list is held by reference, the caller
        // must change it and then notify the adapter for the rows to update.
        holder.txvBrName.setText(listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txvBrName;
        public ViewHolder(View itemView) {
            super(itemView);
            txvBrName=itemView.findViewById(R.id.txvBrName);
            itemView.setOnClickListener(this);

        }
        @Override
        public void onClick(View view) {
            // With no listener registered the tap is ignored; the position may be -1 while a row
            // is being removed, so receivers should check it.
            if(mClickListener!=null) mClickListener.onItemClick(view,getAdapterPosition());

        }
    }
    private ItemClickListener mClickListener;
    public void onItemClickListener(ItemClickListener itemClickListener){
        this.mClickListener=itemClickListener;
    }

}
