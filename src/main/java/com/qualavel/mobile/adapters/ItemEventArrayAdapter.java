/*
 * Binds one calendar row per entry of itemList, each row showing a day label, a type, and a nested
 * list of the detail entries that belong to it. Each entry's name is colon-separated: the part
 * before the first colon is a group key and the next part is the day text. onBindViewHolder
 * highlights the row whose day text equals the entry's selected day. It then filters
 * itemListDetail by group key and hands the matches to a fresh ItemSubEventArrayAdapter in the
 * row's inner RecyclerView.
 */
package com.qualavel.mobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavel.mobile.R;
import com.qualavel.mobile.models.ItemEventCalendar;

import java.util.ArrayList;

public class ItemEventArrayAdapter extends RecyclerView.Adapter<ItemEventArrayAdapter.ViewHolder> {

    private final Context mContext;
    private ArrayList<ItemEventCalendar> itemList;
    private ArrayList<ItemEventCalendar> itemListDetail;
    private int listItemLayout;
    private ItemSubEventArrayAdapter horizontalAdapter;
    private LinearLayoutManager lln;

    public ItemEventArrayAdapter (Context context, ArrayList<ItemEventCalendar> itemList,ArrayList<ItemEventCalendar> itemListDetail) {
        mContext = context;
        this.itemList = itemList;
        this.itemListDetail = itemListDetail;

    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        return (null != itemList ? itemList.size() : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row to parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_event_calendar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TextView item = holder.item;
        TextView item2 = holder.item2;

        String selectedDay = itemList.get(position).getDateSelect().toString();
        // The name needs at least one colon, or dataItem[1] is out of range; for "3:15", dataItem
        // is ["3","15"].
        String[] dataItem = itemList.get(position).getName().toString().split(":");

        // With selected day "15", the row for "3:15" gets the red-light background.
        if (selectedDay.equals(dataItem[1])){
            holder.containerLn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.redlight));
        } else {
            // a recycled row may still carry the highlight of the day it showed before
            holder.containerLn.setBackgroundColor(Color.TRANSPARENT);
        }
        item.setText(dataItem[1]);
        item2.setText(itemList.get(position).getType());

        ArrayList<ItemEventCalendar> arrayList = new ArrayList<>();

        for (int j = 0; j < itemListDetail.size(); j++) {

            // "counter:name": the name may hold ":" itself
            String[] dataItem2 = itemListDetail.get(j).getName().toString().split(":", 2);
            // Only details whose key equals this row's key are kept, so a detail named "3:Meeting"
            // joins the "3:15" row with event name "Meeting".
            if (dataItem2[0].equals(dataItem[0])){

                String eventName = dataItem2[1];
                String type = itemListDetail.get(j).getType().toString();
                String info = itemListDetail.get(j).getInfo().toString();

                arrayList.add(new ItemEventCalendar(eventName,type,"",info));
            }
        }

        // A new layout manager and adapter are built on every bind, so the inner list always
        // reflects this row's matches; the fields keep only the most recently built ones.
        lln = new LinearLayoutManager(mContext);
        holder.horizontalList.setLayoutManager(lln);
        horizontalAdapter = new ItemSubEventArrayAdapter(mContext, arrayList);
        holder.horizontalList.setAdapter(horizontalAdapter);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout containerLn;
        public TextView item;
        private final TextView item2;
        public RecyclerView horizontalList;

        public ViewHolder(View itemView) {
            super(itemView);

            item = (TextView) itemView.findViewById(R.id.row_item);
            item2 = (TextView) itemView.findViewById(R.id.row_item2);
            containerLn = itemView.findViewById(R.id.container);
            horizontalList = itemView.findViewById(R.id.recycler_view_sub);
        }

    }
}
