/*
 * Lists branch invoices in a RecyclerView, showing the invoice number, customer name and a
 * one-line address built from sub-district, district and province. Each row has a cross icon. A
 * tap on it goes to the registered CustomClickListener with the row's adapter position, and the
 * listener decides what to do with that row.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.BranchInvoice;

import java.util.List;

public class ManifestInvoiceAdapter extends RecyclerView.Adapter<ManifestInvoiceAdapter.ViewHolder> {
    Context context;
    private List<BranchInvoice> listData;
    public ManifestInvoiceAdapter(Context context, List<BranchInvoice> listData){
        this.context=context;
        this.listData=listData;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's; attachToRoot is false
        // because RecyclerView adds the row itself.
        View view= LayoutInflater.from(context).inflate(R.layout.adapter_manifest_invoice, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BranchInvoice branchInvoice=listData.get(position);
        holder.txvInvoiceNo.setText(branchInvoice.invoiceNo);
        holder.txvReceiverName.setText(branchInvoice.customerName);
        // The parts are joined by single spaces. String concatenation turns a null part into the
        // text "null", and an empty part leaves a double space.
        holder.txvAddress.setText(branchInvoice.subDistrict+" "+branchInvoice.district+" "+branchInvoice.province);

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txvInvoiceNo, txvReceiverName, txvAddress;
        ImageView imvCross;
        public ViewHolder(View itemView) {
            super(itemView);
            txvInvoiceNo=itemView.findViewById(R.id.txvInvoiceNo);
            txvReceiverName=itemView.findViewById(R.id.txvReceiverName);
            txvAddress=itemView.findViewById(R.id.txvAddress);
            imvCross=itemView.findViewById(R.id.imvCross);

            imvCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so a listener set after binding still works;
                    // the position may be -1 while the row is being removed.
                    if(customClickListener!=null)
                        customClickListener.onCustomClick(v, getAdapterPosition());
                }
            });

        }
    }

    CustomClickListener customClickListener;
    public void onCustomItemClickListener(CustomClickListener customClickListener){
        this.customClickListener=customClickListener;
    }

}
