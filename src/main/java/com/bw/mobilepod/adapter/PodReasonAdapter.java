/*
 * Shows each Reason as a one-line row with its name, reusing recycled rows through a ViewHolder
 * kept in the view's tag.
 */
package com.bw.mobilepod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bw.mobilepod.R;
import com.bw.mobilepod.model.Reason;

import java.util.ArrayList;

public class PodReasonAdapter extends ArrayAdapter<Reason>{

	
	/**
	 * Same list passed to the superclass, so the adapter's count and this lookup by position
	 * agree.
	 */
	private ArrayList<Reason> reasonList;
	 
	Context ct;

	public PodReasonAdapter(Context ct,
			int resource,
			ArrayList<Reason> objects) {
		super(ct, resource, objects);
		this.reasonList = objects;
		this.ct = ct;
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewholder;
        // Only a fresh row is inflated and has its TextView looked up; a recycled row reuses the
        // holder from its tag.
        if (convertView == null){
            // เป็น View ใหม่
            LayoutInflater inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_pod_reason, null);

            viewholder = new ViewHolder();
            viewholder.name = (TextView) convertView.findViewById(R.id.reasonTV);
          
            convertView.setTag(viewholder);
        }else{
            viewholder = (ViewHolder) convertView.getTag();
        }
        
        
        Reason e = reasonList.get(position);

        // Set on every bind so a recycled row never keeps the previous reason's name.
        viewholder.name.setText(e.getReasonName());
    

		return convertView;
	}
	
	
	  public class ViewHolder{
	        TextView name;
	    }

}
