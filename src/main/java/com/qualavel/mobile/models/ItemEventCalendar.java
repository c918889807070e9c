package com.qualavel.mobile.models;

/**
 * One row of the calendar lists: a day header ("counter:day", day name, picked day) or an event of
 * that day ("counter:description", event type, "", "yyyy-MM-dd").
 */
public class ItemEventCalendar {

    private String name;
    private String type;
    private String dateSelect;
    private String info;

    public ItemEventCalendar(String name, String type, String dateSelect, String info) {
        this.name = name;
        this.type = type;
        this.dateSelect = dateSelect;
        this.info = info;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDateSelect() {
        return dateSelect;
    }

    public String getInfo() {
        return info;
    }
}
