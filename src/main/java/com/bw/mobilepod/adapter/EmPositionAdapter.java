/*
 * Shows employee position names from EmPosition items in a RecyclerView. Row clicks are reported
 * to an optional ItemClickListener with the row position. The given list is displayed as is, with
 * no filter or copy. A single inflater created in the constructor builds every row.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.EmPosition;

import java.util.List;

public class EmPositionAdapter extends RecyclerView.Adapter<EmPositionAdapter.ViewHolder>{

    Context context;
    private LayoutInflater mInflater;
    /**
     * Caller-owned list; changes to it show only after the caller notifies the adapter.
     */
    private List<EmPosition> listData;
    private ItemClickListener mClickListener;

    public EmPositionAdapter(Context context, List<EmPosition> listData) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = listData;
    }


    @Override
    public EmPositionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_position, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EmPositionAdapter.ViewHolder holder, int position) {

        EmPosition emPosition = listData.get(position);

        holder.txvPosition.setText(emPosition.positionName);

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txvPosition;

        public ViewHolder(View itemView) {
            super(itemView);
            txvPosition = (TextView) itemView.findViewById(R.id.txvPosition);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, clicks are ignored; the position indexes listData.
            if (mClickListener != null)
                mClickListener.onItemClick(v, getAdapterPosition());

        }
    }

    /**
     * Replaces any previous listener; passing null turns click reporting off.
     */
    public void onItemClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


}
