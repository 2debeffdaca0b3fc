/*
 * Displays photos in a RecyclerView. Each entry of listData is a file path, and it is decoded into
 * a bitmap every time its row is bound. Taps and long presses on a row go to separate listeners,
 * each given the row's adapter position.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bw.mobilepod.R;

import java.util.List;

public class PodCameraAdapter extends RecyclerView.Adapter<PodCameraAdapter.ViewHolder> {
    Context context;
    List<String> listData;
    LayoutInflater mInflater;
    public PodCameraAdapter(Context context, List<String> listData){
        this.context=context;
        this.mInflater=LayoutInflater.from(context);
        this.listData=listData;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.adapter_pod_camera,parent,false);
        return new PodCameraAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PodCameraAdapter.ViewHolder holder, int position) {
        // decodeFile reads the whole image on the calling thread at every bind, with no scaling or
        // caching. It returns null for a missing or unreadable file, and setImageBitmap(null) then
        // leaves the row blank.
        Bitmap bitmap= BitmapFactory.decodeFile(listData.get(position));
        holder.nameIM.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView nameIM;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameIM=itemView.findViewById(R.id.nameIM);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mClickListener!=null) mClickListener.onItemClick(view,getAdapterPosition());
        }
        @Override
        public boolean onLongClick(View view) {
            if(mLongClickListener!=null) mLongClickListener.onItemLongClick(view,getAdapterPosition());
            // Returning true consumes the long press even when no listener is set, so a plain
            // click is not also fired at the end of the same gesture.
            return true;
        }

    }
    ItemClickListener mClickListener;
    public void onItemClickListener(ItemClickListener itemClickListener){
        this.mClickListener=itemClickListener;
    }
    ItemLongClickListener mLongClickListener;
    /**
     * Replaces any earlier long-press listener; with null, long presses do nothing but are still
     * consumed.
     */
    public void onItemLongClickListener(ItemLongClickListener itemLongClickListener){
        this.mLongClickListener=itemLongClickListener;
    }
}
