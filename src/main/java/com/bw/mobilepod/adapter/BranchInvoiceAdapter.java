/*
 * Shows invoices with number, receiver, an address built from sub-district, district and province,
 * document type, and a check icon taken from each item's isSelected flag. Filtering works like the
 * branch list: the caller's list is cleared and refilled from a copy made at construction. An item
 * is kept when the lowercased query is a substring of any of six text fields. Clicks report the
 * position in the current filtered list to the optional listener.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.BranchInvoice;

import java.util.ArrayList;
import java.util.List;

public class BranchInvoiceAdapter extends RecyclerView.Adapter<BranchInvoiceAdapter.ViewHolder> {

    Context context;
    /**
     * Caller-owned list that is displayed and rewritten in place by filter.
     */
    private List<BranchInvoice> listData;
    /**
     * Unfiltered copy taken once in the constructor; all later filters draw from it.
     */
    private List<BranchInvoice> searchList;
    private ItemClickListener mClickListener;

    public BranchInvoiceAdapter(Context context, List<BranchInvoice> listData) {
        this.context = context;
        this.listData = listData;

        searchList = new ArrayList<>();
        searchList.addAll(listData);

    }

    @Override
    public BranchInvoiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_branch_invoice, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(BranchInvoiceAdapter.ViewHolder holder, int position) {

        BranchInvoice invoice = listData.get(position);

        holder.txvInvoiceNo.setText(invoice.invoiceNo);
        holder.txvReceiverName.setText(invoice.customerName);
        // Address parts are joined with single spaces in sub-district, district, province order.
        holder.txvAddress.setText(invoice.subDistrict + " " + invoice.district + " " + invoice.province);
        holder.txvDocType.setText(invoice.docType);

        // The icon only mirrors isSelected; this adapter never changes the flag, so whoever
        // changes it must notify the adapter before the icon updates.
        holder.imvChk.setImageResource(invoice.isSelected ? R.drawable.ic_check : R.drawable.ic_ckb_false);

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txvInvoiceNo, txvReceiverName, txvAddress, txvDocType;
        ImageView imvChk;

        public ViewHolder(View itemView) {
            super(itemView);

            txvInvoiceNo = (TextView) itemView.findViewById(R.id.txvInvoiceNo);
            txvReceiverName = (TextView) itemView.findViewById(R.id.txvReceiverName);
            txvAddress = (TextView) itemView.findViewById(R.id.txvAddress);
            txvDocType = (TextView) itemView.findViewById(R.id.txvDocType);
            imvChk = (ImageView) itemView.findViewById(R.id.imvChk);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Without a listener, clicks do nothing.
            if (mClickListener != null)
                mClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void onItemClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void filter(String charText) {
        // For example, "Bang" becomes "bang" and keeps an item with province "Bangkok" or customer
        // "Bangna Shop"; an item whose six fields are all null matches only the empty query.
        charText = charText.toLowerCase();
        listData.clear();
        if (charText.length() == 0) {
            listData.addAll(searchList);
        } else {
            for (BranchInvoice p : searchList) {

                // Missing fields are treated as empty text
                String invoiceNo = p.invoiceNo == null ? "" : p.invoiceNo.toLowerCase();
                String customerName = p.customerName == null ? "" : p.customerName.toLowerCase();
                String sub_district = p.subDistrict == null ? "" : p.subDistrict.toLowerCase();
                String district = p.district == null ? "" : p.district.toLowerCase();
                String province = p.province == null ? "" : p.province.toLowerCase();
                String docType = p.docType == null ? "" : p.docType.toLowerCase();

                if (invoiceNo.contains(charText)
                        || customerName.contains(charText)
                        || sub_district.contains(charText)
                        || district.contains(charText)
                        || province.contains(charText)
                        || docType.contains(charText)) {

                    listData.add(p);

                }

            }
        }
        notifyDataSetChanged();
    }
}
