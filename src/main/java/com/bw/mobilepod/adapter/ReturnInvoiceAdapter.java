/*
 * Binds return invoices into a RecyclerView, showing invoice number, customer, an address built
 * from subdistrict, district and province, a check icon and a status label. The constructor copies
 * the given list into searchList; filter rebuilds the caller's list in place from that copy and
 * redraws. Row clicks go through each ViewHolder to the listener registered with
 * onItemClickListener, which receives the adapter position.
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
import com.bw.mobilepod.model.ReturnInvoice;

import java.util.ArrayList;
import java.util.List;

public class ReturnInvoiceAdapter extends RecyclerView.Adapter<ReturnInvoiceAdapter.ViewHolder> {

    Context context;
    /**
     * listData is the caller's own list, cleared and refilled by filter; searchList is the full
     * set copied once in the constructor.
     */
    private List<ReturnInvoice> listData, searchList;
    private ItemClickListener mClickListener;
    public ReturnInvoiceAdapter(Context context, List<ReturnInvoice> listData){
        this.context=context;
        this.listData=listData;
        searchList = new ArrayList<>();
        searchList.addAll(listData);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_return_invoice,parent,false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewholder, int position) {
        final ReturnInvoice i = listData.get(position);
        viewholder.txvInvoiceNo.setText(i.invoiceNo);
        viewholder.txvReceiverName.setText(i.customerName);
        // Parts are joined with single spaces; a null part shows as the text "null".
        viewholder.txvAddress.setText(i.subDistrict+" "+i.district+" "+i.province);
        // The icon only mirrors isSelected; a change to the flag appears once the adapter is
        // notified to rebind the row.
        viewholder.imvChk.setImageResource(i.isSelected? R.drawable.ic_check:R.drawable.ic_ckb_false);
        // Only doc_status "2", compared without case, shows success; any other value, including
        // empty, shows the failure label in orange, and null throws.
        if (i.doc_status.equalsIgnoreCase("2")){
            viewholder.txvStatus.setText("ส่งสำเร็จ");
            viewholder.txvStatus.setTextColor(context.getResources().getColor(R.color.colorAccent));
        }else {
            viewholder.txvStatus.setText("ส่งไม่สำเร็จ");
            viewholder.txvStatus.setTextColor(context.getResources().getColor(R.color.colorOrange));
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{

        TextView txvInvoiceNo;
        TextView txvReceiverName;
        TextView txvAddress;
        TextView txvStatus;
        ImageView imvChk;
        public ViewHolder(View view){
            super(view);
            txvInvoiceNo = (TextView)view.findViewById(R.id.txvInvoiceNo	);
            txvReceiverName = (TextView)view.findViewById(R.id.txvReceiverName);
            txvAddress = (TextView)view.findViewById(R.id.txvAddress);
            txvStatus = (TextView)view.findViewById(R.id.txvStatus);
            imvChk = (ImageView) view.findViewById(R.id.imvChk);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks before a listener is set are ignored; getAdapterPosition may give
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            if (mClickListener!=null){
                mClickListener.onItemClick(v,getAdapterPosition());
            }
        }
    }

    public void onItemClickListener(ItemClickListener itemClickListener){
        this.mClickListener = itemClickListener;
    }

    /**
     * A null query throws; matching is a lowercase substring test over five fields, e.g. query
     * "NOI" becomes "noi" and keeps an item whose district contains "noi".
     */
    public void filter(String query) {
        query = query.toLowerCase();
        // Refilling from searchList means items added to listData after construction are not in
        // the copy and vanish on the next filter.
        listData.clear();
        if (query.length() == 0) {
            listData.addAll(searchList);
        } else {
            String invoiceNo,customerName,sub_district;
            for (ReturnInvoice item : searchList) {
                // Null fields become empty strings, so they never match a non-empty query and
                // never throw.
                invoiceNo = (item.invoiceNo==null)?"":item.invoiceNo.toLowerCase();
                customerName = (item.customerName==null)?"":item.customerName.toLowerCase();
                sub_district = (item.subDistrict==null)?"":item.subDistrict.toLowerCase();
                String district = (item.district==null)?"":item.district.toLowerCase();
                String province = (item.province==null)?"":item.province.toLowerCase();
                if (invoiceNo.contains(query) || customerName.contains(query)||sub_district.contains(query)||district.contains(query)||province.contains(query)) {
                    listData.add(item);
                }
            }
        }
        // Full redraw because any number of rows may have been added or removed.
        notifyDataSetChanged();
    }

}
