/*
 * Lists manifest entries showing c1, the creation time and an optional detail-date row. The detail
 * row is hidden when detail_date is empty. The given list is shown as is, with no filtering or
 * copy. Row clicks go to an optional ItemClickListener with the row position.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.ManifestData;

import java.util.List;

public class DeliveryC1Adapter extends RecyclerView.Adapter<DeliveryC1Adapter.ViewHolder>  {

    Context context;
    ItemClickListener itemClickListener;
    /**
     * Shared with the caller, so changes to it appear only after the caller notifies the adapter.
     */
    List<ManifestData> listData;

    public DeliveryC1Adapter(Context context, List<ManifestData> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public DeliveryC1Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_delivery_c1, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(DeliveryC1Adapter.ViewHolder holder, int position) {

        ManifestData manifestData = listData.get(position);
        holder.txvManifest.setText(manifestData.c1);
        holder.txvDate.setText(manifestData.create_datetime);
        holder.txvDetailDate.setText(manifestData.detail_date);

        // Both branches set visibility because holders are reused; setting only GONE would leave a
        // recycled row hidden for an item that has a date.
        if (manifestData.detail_date.length() == 0) {
            holder.lnlDetail.setVisibility(View.GONE);
        } else {
            holder.lnlDetail.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView txvManifest, txvDate, txvDetailDate;
        LinearLayout lnlDetail;

        public ViewHolder(View itemView) {
            super(itemView);
            txvManifest = (TextView) itemView.findViewById(R.id.txvManifest);
            txvDate = (TextView) itemView.findViewById(R.id.txvDate);
            txvDetailDate = (TextView) itemView.findViewById(R.id.txvDetailDate);
            lnlDetail = (LinearLayout) itemView.findViewById(R.id.lnlDetail);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Clicks before a listener is set are dropped.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }

        }
    }

    public void onItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
