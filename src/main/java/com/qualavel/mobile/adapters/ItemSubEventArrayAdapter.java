/*
 * Shows a row's events as a list of labels colored by event type, and lets the user open a
 * personal event for editing. Each label's colors come from its type string. Clicking a
 * PERSONAL_EVENT label starts calendarEventActivity for a result. It passes the event's date info
 * through the static field calendarMain.nowDatesNoBuilder and an extra, plus a key built from name
 * and type. The Context given to the constructor must be an Activity for the click to work, since
 * it is cast to one before starting the activity.
 */
package com.qualavel.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualavel.mobile.R;
import com.qualavel.mobile.calendarEventActivity;
import com.qualavel.mobile.calendarMain;
import com.qualavel.mobile.models.ItemEventCalendar;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemSubEventArrayAdapter extends RecyclerView.Adapter<ItemSubEventArrayAdapter.ViewHolder> {

    private final Context mContext;
    private ArrayList<ItemEventCalendar> itemList;
    private int listItemLayout;
    private LinearLayoutManager lln;

    public ItemSubEventArrayAdapter (Context context, ArrayList<ItemEventCalendar> itemList) {
        mContext = context;
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return (null != itemList ? itemList.size() : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_event_sub_calendar, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int listPosition) {

        TextView item = holder.item;
        item.setText(itemList.get(listPosition).getName());


        // Every type is compared with equals on the entry's value, so a null type throws here; a
        // type other than these three leaves the label's current colors in place.
        if (itemList.get(listPosition).getType().equals("HOLIDAY_EVENT")){
            item.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            item.setBackgroundColor(ContextCompat.getColor(mContext,R.color.greenevent));
        }else if (itemList.get(listPosition).getType().equals("RPX_EVENT")){
            item.setTextColor(ContextCompat.getColor(mContext, R.color.warnafont1));
            item.setBackgroundColor(ContextCompat.getColor(mContext,R.color.warnarpx));
        }else if (itemList.get(listPosition).getType().equals("PERSONAL_EVENT")){
            item.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            item.setBackgroundColor(ContextCompat.getColor(mContext,R.color.blue));
        }

        // listPosition is captured at bind time; the listener reads the entry at that index when
        // clicked.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (itemList.get(listPosition).getType().equals("PERSONAL_EVENT")){

                    Intent intent = new Intent(mContext, calendarEventActivity.class);
                    // The entry's info is stored in the shared static field first, so other code
                    // reading calendarMain.nowDatesNoBuilder sees this event's value.
                    calendarMain.nowDatesNoBuilder = itemList.get(listPosition).getInfo();

                    // An empty info falls back to calendarMain.nowDates as the selected date.
                    if (calendarMain.nowDatesNoBuilder.isEmpty()){
                        intent.putExtra("current_selected", (Serializable) calendarMain.nowDates);
                    }else{
                        intent.putExtra("current_selected", (Serializable) calendarMain.nowDatesNoBuilder);
                    }

                    intent.putExtra("is_update", "Y");
                    // For name "Meeting" and type "PERSONAL_EVENT" the key is
                    // "Meeting:PERSONAL_EVENT".
                    intent.putExtra("dataKey",itemList.get(listPosition).getName()+":"+itemList.get(listPosition).getType());
                    ((Activity)mContext).startActivityForResult(intent, 0);
                }

            }
        });

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView item;
        public RecyclerView horizontalList;

        public ViewHolder(View itemView) {
            super(itemView);

            item = (TextView) itemView.findViewById(R.id.row_item_sub);


        }

    }
}
