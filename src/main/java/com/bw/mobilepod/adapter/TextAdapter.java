/*
 * Shows a list of strings in a RecyclerView and narrows it with filter, a case-insensitive
 * substring search over a copy of the list taken at construction. Filtering rewrites the caller's
 * list in place and redraws; row clicks report the view and adapter position to the listener set
 * through onItemClickListener.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bw.mobilepod.R;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    /**
     * listData is the caller's list, rewritten in place by filter; searchList is the full set
     * copied once in the constructor.
     */
    private List<String> listData, searchList;
    private ItemClickListener mClickListener;
    Context context;
    public TextAdapter(Context context, List<String> listData){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.listData=listData;
        searchList = new ArrayList<>();
        searchList.addAll(listData);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_text,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txvText.setText(listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView txvText;
        public ViewHolder(View view){
            super(view);
            txvText = (TextView)view.findViewById(R.id.txvText);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped until a listener is registered.
            if(mClickListener != null) mClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    public void onItemClickListener(ItemClickListener mClickListener){
        this.mClickListener = mClickListener;
    }

    /**
     * Example: with items "Apple", "grape" and "Kiwi", query "AP" becomes "ap" and keeps "Apple"
     * and "grape"; an empty query restores all three from searchList.
     */
    public void filter(String query) {
        query = query.toLowerCase();
        listData.clear();
        if (query.length() == 0) {
            listData.addAll(searchList);
        } else {
            for (String item : searchList) {
                // A null item throws here, since toLowerCase is called on it.
                if (item.toLowerCase().contains(query)) {
                    listData.add(item);
                }
            }
        }
        // Redraws all rows because the list content was replaced.
        notifyDataSetChanged();
    }

}
