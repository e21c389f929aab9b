/*
 * Shows LabeledCount entries in a RecyclerView, one row per entry, inflated from the biometric
 * device layout and bound through DeviceViewHolder. A null entry shows the not-available string
 * instead of its value. addItem and removeItem report each change to the RecyclerView by position.
 * Taps come back from the holder to the listener held here.
 */
package com.dalvetix.emudhraesignaar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvetix.emudhraesignaar.R;
import com.dalvetix.emudhraesignaar.models.LabeledCount;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final OnItemClickListener listener;
    /**
     * items backs the rows on screen; insertedItems gets every entry passed to addItem and is not
     * trimmed when rows are removed.
     */
    private List<LabeledCount> items, insertedItems;

    public DeviceListAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.items = new ArrayList<>();
        this.insertedItems = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createViewHolder(parent, inflater);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LabeledCount item = items.get(position);
        // The cast holds because createViewHolder only builds DeviceViewHolder instances.
        DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
        if(item != null){
            deviceViewHolder.getNameText().setText(item.getValue());
        }else{
            deviceViewHolder.getNameText().setText(context.getResources().getString(R.string.title_not_available));
        }
    }

    /**
     * The given list itself becomes the backing list, so later addItem calls append to the
     * caller's list; null gives zero rows.
     */
    public void setItems(List<LabeledCount> list){
        items = list;
    }
    public void clearItems(){
        // Removing index 0 until empty sends one removal per row, so three rows give three
        // notifyItemRemoved(0) calls.
        while (getItemCount() > 0){
            removeItem(getItem(0));
        }
    }

    public void addItems(List<LabeledCount> itemList){
        for(LabeledCount item : itemList){
            addItem(item);
        }
    }

    public List<LabeledCount> getItems() {
        return items;
    }

    public LabeledCount getItem(int position){
        return items.get(position);
    }

    public void addItem(LabeledCount item){
        items.add(item);
        insertedItems.add(item);
        // The new row is last, so with two rows before the call the insertion is reported at
        // position 2.
        notifyItemInserted(items.size()-1);
    }

    private void removeItem(LabeledCount item){
        // indexOf matches by equals and returns -1 when the item is absent, and then nothing
        // changes.
        int position = items.indexOf(item);
        if(position>-1){
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private RecyclerView.ViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View itemView =
                inflater.inflate(R.layout.component_biometric_device, parent, false);
        return new DeviceViewHolder(this,itemView);
    }

    // Gives the view holders access to the click listener
    public static OnItemClickListener getListener(DeviceListAdapter adapter) {
        return adapter.listener;
    }
}
