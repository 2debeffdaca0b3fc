/*
 * Displays invoices as rows showing number, type, reference, three remarks, a status label with
 * colour, an icon and a selection checkbox. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag, then fills every child view from the invoice at that position. The checkbox
 * listener is wired once per inflated row and reads its invoice from the checkbox tag, which is
 * refreshed on every bind, so a recycled row acts on its current invoice. Selection is written
 * straight into the Invoice objects of the shared list and reported to the hosting activity.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bw.mobilepod.R;
import com.bw.mobilepod.activity.PodInvoiceListActivity;
import com.bw.mobilepod.model.Invoice;

import java.util.ArrayList;

public class PodInvoiceAdapter extends ArrayAdapter<Invoice> {

    /**
     * Must be a PodInvoiceListActivity, because the checkbox listener casts it to call sumSelect;
     * any other context throws ClassCastException on the first click of a status "3" row.
     */
    Context context;
    /**
     * Same list handed to the superclass, so the adapter's count and this lookup by position stay
     * in step.
     */
    ArrayList<Invoice> invList;
	
	
	public PodInvoiceAdapter(Context ct,int resource, 
			ArrayList<Invoice> list) {
		super(ct, resource, list);
		this.invList = list;
		this.context = ct;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder ;
        // Only a fresh row is inflated and has its views looked up and its listener attached; a
        // recycled row takes the holder from its tag.
        if(convertView == null){
        	LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = layoutInflater.inflate(R.layout.adapter_pod_invoice, null);
        	holder = new ViewHolder();

        	holder.txvInvoiceNo = (TextView) convertView.findViewById(R.id.txvInvoiceNo);

        	holder.staNameTV = (TextView) convertView.findViewById(R.id.staNameTV);

        	holder.cb = (CheckBox) convertView.findViewById(R.id.selectCB);
        	holder.imvInvoiceIcon = (ImageView)convertView.findViewById(R.id.imvInvoiceIcon);
        	holder.invTypeTV = (TextView)convertView.findViewById(R.id.invTypeTV);
            holder.RefTV = (TextView)convertView.findViewById(R.id.RefTV);
            holder.txvRemark1 = (TextView) convertView.findViewById(R.id.txvRemark1);
            holder.txvRemark2 = (TextView) convertView.findViewById(R.id.txvRemark2);
            holder.txvRemark3 = (TextView) convertView.findViewById(R.id.txvRemark3);

            convertView.setTag(holder);

            holder.cb.setVisibility(View.VISIBLE);
            // Only invoices still being delivered (status 3) can be selected
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox)v;
                    Invoice i = (Invoice)cb.getTag();
                    if(i.invStatus.equals("3")){
                        i.selected = cb.isChecked();
                        ((PodInvoiceListActivity)context).sumSelect();
                    }else {
                        Toast.makeText(context, "บิลเลขที่ : " + i.inv + " จัดส่งแล้ว", Toast.LENGTH_LONG).show();
                        // The selected flag was left unchanged, so this redraw makes getView reset
                        // the box from it, e.g. a tick on a status "6" row disappears again.
                        notifyDataSetChanged();
                    }
                }
            });

        }else{
        	holder = (ViewHolder) convertView.getTag();
        } 
        
        // Everything below runs on each bind, new or recycled, and every branch sets all views, so
        // no value from a previous invoice survives in a reused row.
        Invoice i = invList.get(position);
        holder.txvInvoiceNo.setText(i.inv);
        holder.invTypeTV.setText(i.doc_invType);
        holder.cb.setChecked(i.selected);
        // The tag carries the current invoice to the click listener, which was attached only when
        // the row was first inflated.
        holder.cb.setTag(i);

        // invStatus must be non-null, and in this branch doc_invType must be too, since equals is
        // called on them.
        if(i.invStatus.equals("3")){
            holder.staNameTV.setText("กำลังจัดส่ง");
            holder.staNameTV.setTextColor(Color.rgb(0, 128, 255));

            if(i.doc_invType.equalsIgnoreCase("EXPRESS")){
                holder.imvInvoiceIcon.setImageResource(R.drawable.ic_doc_state_normal);
            }else if(i.doc_invType.equalsIgnoreCase("ของคืน")&&i.receive_goods.equalsIgnoreCase("1")){
                holder.imvInvoiceIcon.setImageResource(R.drawable.ic_doc_return);
            }else{
                holder.imvInvoiceIcon.setImageResource(R.drawable.ic_doc_state_normal);
            }

        }else if(i.invStatus.equals("6")){
            holder.imvInvoiceIcon.setImageResource(R.drawable.ic_doc_state_cancel);
            holder.staNameTV.setText("จัดส่งไม่สำเร็จ");
            holder.staNameTV.setTextColor(Color.RED);
        }else{
            // Any status other than "3" or "6" lands here and is shown with the complete icon and
            // a green label.
            holder.imvInvoiceIcon.setImageResource(R.drawable.ic_doc_state_complete);
            holder.staNameTV.setText("จัดส่งสำเร็จ");
            holder.staNameTV.setTextColor(Color.rgb(0, 200, 0));
        }

        holder.RefTV.setText(i.ref);

        holder.txvRemark1.setText(i.remark1);
        holder.txvRemark2.setText(i.remark2);
        holder.txvRemark3.setText(i.remark3);

        return convertView;
    }


    /**
     * Caches a row's child views so rebinding a recycled row skips findViewById.
     */
    public class ViewHolder{
        TextView txvInvoiceNo;
        TextView staNameTV;// สถานะ
        TextView invTypeTV; //ชนิดบิล
        TextView RefTV;
        CheckBox cb;
        ImageView imvInvoiceIcon;
        TextView txvRemark1;
        TextView txvRemark2;
        TextView txvRemark3;
    }
}
