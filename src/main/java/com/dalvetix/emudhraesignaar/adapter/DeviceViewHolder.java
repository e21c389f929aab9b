/*
 * Holds the name text view of one device row and routes a tap on the row layout to the adapter's
 * OnItemClickListener.
 */
package com.dalvetix.emudhraesignaar.adapter;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.emudhraesignaar.R;

class DeviceViewHolder extends RecyclerView.ViewHolder{
    private RelativeLayout itemLayout;
    private AppCompatTextView nameText;

    public DeviceViewHolder(DeviceListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemLayout = itemView.findViewById(R.id.rl_bd_item_main);
        nameText = itemView.findViewById(R.id.tv_item_device_name);
        // The position is read at tap time, so it reflects moves since binding and can be
        // RecyclerView.NO_POSITION once the row is no longer bound.
        itemLayout.setOnClickListener(view -> DeviceListAdapter.getListener(adapter).onItemClick(view, getAdapterPosition()));
    }

    public AppCompatTextView getNameText() {
        return nameText;
    }

    final DeviceListAdapter adapter;
}
