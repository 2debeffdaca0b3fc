/*
 * Shows leave records in a RecyclerView, one row per entry of the caller's list, filling eight
 * text fields and colouring the status text from the status code. A tap anywhere on a row is
 * passed to the registered ItemClickListener with the row's adapter position. If no listener is
 * registered, taps are ignored.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.Leave;

import java.util.List;

public class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.ViewHolder> {

    Context context;
    private List<Leave> listData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    public LeaveAdapter(Context context, List<Leave> listData){
        this.context=context;
        // The inflater is built once from the constructor's context and reused for every row in
        // onCreateViewHolder.
        this.mInflater=LayoutInflater.from(context);
        this.listData=listData;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=mInflater.inflate(R.layout.adapter_leave,parent,false);
        return new LeaveAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaveAdapter.ViewHolder holder, int position) {
        Leave leave=listData.get(position);

        holder.txvLeaveDoc.setText(leave.leaveDocCode);
        holder.txvLeaveType.setText(leave.typeDesc);
        holder.txvEmployeeName.setText(leave.employeeName);
        holder.txvCreateDate.setText(leave.createDate);
        holder.txvStartDate.setText(leave.startDate);
        holder.txvEndDate.setText(leave.endDate);
        holder.txvLeaveStatus.setText(leave.statusDesc);
        holder.txvBrName.setText(leave.brName);
        // Status "2" gets a green shade and "3" a red one; anything else falls back to black. The
        // else branch matters because holders are recycled, and without it a row could keep the
        // colour of the record it showed before. status must not be null, since equalsIgnoreCase
        // is called on it directly.
        if(leave.status.equalsIgnoreCase("2")) {
            holder.txvLeaveStatus.setTextColor(Color.parseColor("#55dd55"));
        } else {
            if (leave.status.equalsIgnoreCase("3")) {
                holder.txvLeaveStatus.setTextColor(Color.parseColor("#ff5555"));
            } else {
                holder.txvLeaveStatus.setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView txvLeaveDoc, txvLeaveType, txvEmployeeName, txvBrName, txvCreateDate, txvStartDate, txvEndDate, txvLeaveStatus;
        public ViewHolder(View itemView) {
            super(itemView);
            txvLeaveDoc=itemView.findViewById(R.id.txvLeaveDoc);
            txvLeaveType=itemView.findViewById(R.id.txvLeaveType);
            txvEmployeeName=itemView.findViewById(R.id.txvEmployeeName);
            txvBrName=itemView.findViewById(R.id.txvBrName);
            txvCreateDate=itemView.findViewById(R.id.txvCreateDate);
            txvStartDate=itemView.findViewById(R.id.txvStartDate);
            txvEndDate=itemView.findViewById(R.id.txvEndDate);
            txvLeaveStatus=itemView.findViewById(R.id.txvLeaveStatus);

            // The whole row is the tap target, with the holder itself as the listener.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed, so
            // the receiver should guard before indexing the list.
            if(mClickListener!=null) mClickListener.onItemClick(v,getAdapterPosition());
        }
    }

    public void onItemClickListener(ItemClickListener itemClickListener){
        this.mClickListener=itemClickListener;
    }
}
