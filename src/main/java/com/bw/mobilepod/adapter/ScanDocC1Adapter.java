/*
 * Lists ScanDocManifest entries in a RecyclerView, one row each with doc code, creation date and
 * branch code, and forwards row clicks to a listener set through onItemClickListener. The caller's
 * list is kept without copying, so changes to it show only after the caller notifies the adapter.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.ScanDocManifest;

import java.util.List;

public class ScanDocC1Adapter extends RecyclerView.Adapter<ScanDocC1Adapter.ViewHolder> {

    Context context;
    List<ScanDocManifest> listData;
    /**
     * Null until onItemClickListener is called; clicks before then do nothing.
     */
    ItemClickListener itemClickListener;
    public ScanDocC1Adapter(Context context, List<ScanDocManifest> listData){
        this.context=context;
        this.listData=listData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_scan_doc_c1,parent,false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewholder, int position) {
        final ScanDocManifest m = listData.get(position);
        viewholder.txvManifest.setText(m.c1_doccode);
        // Shown exactly as stored, with no date formatting.
        viewholder.txvCreateDate.setText(m.create_datetime);
        viewholder.txvBrCode.setText(m.br_code);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{

        TextView txvManifest;
        TextView txvCreateDate;
        TextView txvBrCode;
        public ViewHolder(View view){
            super(view);
            txvManifest = (TextView)view.findViewById(R.id.txvManifest);
            txvBrCode = (TextView)view.findViewById(R.id.txvBrCode);
            txvCreateDate = (TextView)view.findViewById(R.id.txvCreateDate);
            // The holder handles its own clicks and reports getAdapterPosition, the row's current
            // index in listData, or NO_POSITION (-1) during removal.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener!=null){
                itemClickListener.onItemClick(v,getAdapterPosition());
            }
        }
    }

    public void onItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
}
