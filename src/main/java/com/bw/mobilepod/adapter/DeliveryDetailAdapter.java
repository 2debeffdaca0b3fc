/*
 * Builds a form with one row per DeliveryDetail: an order number, shown red when DT_IS_IMPORTANT
 * is "1", plus topic, unit and a value field whose keyboard follows DT_DATA_TYPE. Only when
 * reqType is "CREATE" is the field enabled and a text watcher attached, which writes every edit
 * back into the item's DD_VALUE so listData holds the entered values. When actionType is also
 * "AFTER_DELIVERY", each edit asks the hosting DeliveryDetailActivity to recompute its sum. Other
 * request types show the values read-only.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.activity.DeliveryDetailActivity;
import com.bw.mobilepod.model.DeliveryDetail;

import java.util.List;

public class DeliveryDetailAdapter extends RecyclerView.Adapter<DeliveryDetailAdapter.ViewHolder> {

    Context context;
    List<DeliveryDetail> listData;
    /**
     * Fixed for the adapter's lifetime; each ViewHolder reads reqType once, when it is created.
     */
    String reqType, actionType;

    /**
     * Compared case-insensitively with DT_DATA_TYPE.
     */
    final String INT_TYPE = "INT";
    final String NUMBER_TYPE = "NUMBER";
    final String TEXT_TYPE = "TEXT";
    final String DECIMAL_TYPE = "DECIMAL";

    public DeliveryDetailAdapter(Context context, List<DeliveryDetail> listData, String reqType, String actionType) {

        this.context = context;
        this.listData = listData;
        this.reqType = reqType;
        this.actionType = actionType;

    }

    @Override
    public DeliveryDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_delivery_detail, parent, false);
        ViewHolder holder = new DeliveryDetailAdapter.ViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(DeliveryDetailAdapter.ViewHolder holder, int position) {

        DeliveryDetail detail = listData.get(position);

        holder.txvOrderRow.setText(detail.DT_ORDER_ROW);
        holder.txvTopic.setText(detail.DT_TOPIC);
        holder.txvUnit.setText(detail.DT_UNIT);

        // Both colors are set because holders are recycled between rows.
        if (detail.DT_IS_IMPORTANT.equalsIgnoreCase("1")) {
            holder.txvOrderRow.setTextColor(Color.RED);
        } else {
            holder.txvOrderRow.setTextColor(Color.BLACK);
        }

        // NUMBER and INT get the same digits keyboard; any other unmatched type leaves the input
        // type from the view's earlier binding.
        if (detail.DT_DATA_TYPE.equalsIgnoreCase(NUMBER_TYPE) || detail.DT_DATA_TYPE.equalsIgnoreCase(INT_TYPE)) {

            holder.edtValue.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        } else {

            if (detail.DT_DATA_TYPE.equalsIgnoreCase(TEXT_TYPE)) {

                holder.edtValue.setRawInputType(InputType.TYPE_CLASS_TEXT);

            } else if (detail.DT_DATA_TYPE.equalsIgnoreCase(DECIMAL_TYPE)) {

                holder.edtValue.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            }

        }

        // Under CREATE this is the last text typed for the row, so edits survive the row being
        // scrolled away and rebound.
        holder.edtValue.setText(detail.DD_VALUE);

        holder.edtValue.setHint("กรอกข้อมูล" + detail.DT_TOPIC);
        // Editing is possible only in CREATE mode, the same mode in which the watcher is attached.
        holder.edtValue.setEnabled(reqType.equalsIgnoreCase("CREATE"));

    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txvOrderRow, txvTopic, txvUnit;
        EditText edtValue;

        public ViewHolder(View itemView) {
            super(itemView);
            txvOrderRow = (TextView) itemView.findViewById(R.id.txvOrderRow);
            txvTopic = (TextView) itemView.findViewById(R.id.txvTopic);
            txvUnit = (TextView) itemView.findViewById(R.id.txvUnit);
            edtValue = (EditText) itemView.findViewById(R.id.edtValue);

            try {

                if (reqType.equalsIgnoreCase("CREATE")) {

                    // Attached once per holder rather than on every bind, so a recycled holder
                    // never carries more than one watcher; it finds its item through
                    // getAdapterPosition at the moment of the edit.
                    edtValue.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            edtValue.removeTextChangedListener(this);

                            listData.get(getAdapterPosition()).DD_VALUE = s.toString();

                            edtValue.addTextChangedListener(this);

                            // In this mode, the context passed to the constructor must be a
                            // DeliveryDetailActivity for this cast to work.
                            if (actionType.equalsIgnoreCase("AFTER_DELIVERY")) {
                                ((DeliveryDetailActivity) context).setSumCurrency();
                            }


                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

                }

            } catch (Exception e) {
                // A failure while wiring, such as a null reqType, is only logged, and the holder
                // is left without a watcher.
                Log.e("error", e.toString());
            }

        }
    }
}
