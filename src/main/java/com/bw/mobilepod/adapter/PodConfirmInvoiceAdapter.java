/*
 * Shows invoices in a RecyclerView as read-only rows of invoice number and reference; with no
 * click handling, the rows only display data.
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
import com.bw.mobilepod.model.Invoice;

import java.util.List;

public class PodConfirmInvoiceAdapter extends RecyclerView.Adapter<PodConfirmInvoiceAdapter.ViewHolder> {
    Context context;
    /**
     * The caller's list is kept by reference; after changing it, call a notify method on this
     * adapter so the rows refresh.
     */
    List<Invoice> listData;
    LayoutInflater mInflater;
    public PodConfirmInvoiceAdapter(Context context, List<Invoice> listData){
        this.context=context;
        this.mInflater=LayoutInflater.from(context);
        this.listData=listData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        View view=mInflater.inflate(R.layout.adapter_pod_confirm_invoice,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Invoice invoice=listData.get(position);
        holder.txvInvoiceNo.setText(invoice.inv);
        // Both fields are set on every bind because holders are reused and would otherwise still
        // show the previous invoice's text.
        holder.RefTV.setText(invoice.ref);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txvInvoiceNo,RefTV;
        public ViewHolder(View itemView) {
            super(itemView);
            txvInvoiceNo =itemView.findViewById(R.id.txvInvoiceNo);
            RefTV=itemView.findViewById(R.id.RefTV);
        }
    }
}
