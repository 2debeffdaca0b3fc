/*
 * Lists branch names from BrCode items in a RecyclerView and offers a text filter. The list given
 * to the constructor is both what is displayed and what filter changes in place. A private copy
 * taken at construction is the source each filter rebuilds from. Row clicks are forwarded with the
 * row position to an optional ItemClickListener.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.BrCode;

import java.util.ArrayList;
import java.util.List;

public class BrCodeAdapter extends RecyclerView.Adapter<BrCodeAdapter.ViewHolder> {

    Context context;
    private LayoutInflater mInflater;
    /**
     * The same list object the caller passed, so filtering also changes the caller's list.
     */
    private List<BrCode> listData;
    /**
     * A snapshot of the starting items; anything added to the caller's list later is not in it and
     * disappears on the next filter.
     */
    private List<BrCode> searchList;
    private ItemClickListener mClickListener;

    public BrCodeAdapter(Context context, List<BrCode> listData) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;

        searchList = new ArrayList<>();
        searchList.addAll(listData);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_br_code, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BrCode brCode = listData.get(position);

        holder.txvBrName.setText(brCode.br_name);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txvBrName;

        public ViewHolder(View itemView) {
            super(itemView);
            txvBrName = (TextView) itemView.findViewById(R.id.txvBrName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is set; the position refers to the current
            // filtered list, so the caller must index that same list.
            if (mClickListener != null)
                mClickListener.onItemClick(v, getAdapterPosition());

        }
    }

    public void onItemClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Case-insensitive substring match on branch code or name. For example, "AB" becomes "ab" and
     * keeps code "XAB1" or name "Abbey", an empty text restores every item, and
     * notifyDataSetChanged then redraws all rows.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        listData.clear();
        if (charText.length() == 0) {
            listData.addAll(searchList);
        } else {
            for (BrCode p : searchList) {

                String brCode = p.br_code.toLowerCase();
                String brName = p.br_name.toLowerCase();

                if (brCode.contains(charText) || brName.contains(charText)) {
                    listData.add(p);
                }

            }
        }
        notifyDataSetChanged();
    }
}
