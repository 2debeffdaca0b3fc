/*
 * Binds a list of scanned goods into a RecyclerView, showing name, barcode, expected and scanned
 * quantity, and the unit twice on each row. The isSummary flag is fixed at construction and hides
 * the plus and minus buttons, so the same row layout can serve as a read-only list. Taps on those
 * buttons go to whichever CustomClickListener is registered at tap time, together with the row's
 * adapter position.
 */
package com.bw.mobilepod.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.GoodsScan;

import java.util.List;

public class GoodsScanAdapter extends RecyclerView.Adapter<GoodsScanAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so the caller's edits show up once a notify method is called
     * on this adapter.
     */
    List<GoodsScan> listData;
    boolean isSummary;

    public GoodsScanAdapter(List<GoodsScan> listData, boolean isSummary){
        this.listData = listData;
        this.isSummary=isSummary;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_goods_scan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsScanAdapter.ViewHolder holder, int position) {
        GoodsScan goodsScan=listData.get(position);
        holder.txvItemName.setText(goodsScan.items_name);
        holder.txvItemBarcode.setText(goodsScan.barcode);
        holder.txvItemQty.setText(goodsScan.qty);
        holder.txvScanQty.setText(goodsScan.scanQty);
        holder.txvUnit.setText(goodsScan.unit);
        holder.txvScanUnit.setText(goodsScan.unit);
        // Visibility is set on every bind, not once in the holder, because holders are reused; in
        // summary mode both buttons are GONE and take no space.
        holder.imvPlus.setVisibility(isSummary?View.GONE:View.VISIBLE);
        holder.imvNegate.setVisibility(isSummary?View.GONE:View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView txvItemName,txvItemBarcode,txvItemQty,txvScanQty,txvUnit,txvScanUnit;
        ImageView imvNegate, imvPlus;
        public ViewHolder(View itemView) {
            super(itemView);
            txvItemName=itemView.findViewById(R.id.txvItemName);
            txvItemBarcode=itemView.findViewById(R.id.txvItemBarcode);
            txvItemQty=itemView.findViewById(R.id.txvItemQty);
            txvScanQty=itemView.findViewById(R.id.txvScanQty);
            txvUnit=itemView.findViewById(R.id.txvUnit);
            txvScanUnit=itemView.findViewById(R.id.txvScanUnit);
            imvNegate=itemView.findViewById(R.id.imvNegate);
            imvPlus=itemView.findViewById(R.id.imvPlus);

            // The listener reads negateClickListener when tapped, not when the holder is built, so
            // a listener registered after rows are on screen still works; with none registered the
            // tap does nothing.
            imvNegate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(negateClickListener!=null){
                        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is
                        // being removed or before it is laid out, so receivers should check it
                        // before indexing the list.
                        negateClickListener.onCustomClick(v, getAdapterPosition());
                    }
                }
            });
            imvPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(plusClickListener!=null){
                        plusClickListener.onCustomClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    CustomClickListener plusClickListener, negateClickListener;
    /**
     * Replaces any earlier plus listener; passing null turns plus taps into no-ops.
     */
    public void onPlusItemClickListener(CustomClickListener customClickListener){
        this.plusClickListener=customClickListener;
    }

    public void onNegateItemClickListener(CustomClickListener customClickListener){
        this.negateClickListener=customClickListener;
    }

}
