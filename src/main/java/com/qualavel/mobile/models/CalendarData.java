package com.qualavel.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One month decoration of CalendarResponse: the month number without a leading zero, its title
 * (HTML) and its picture as base64 data in "url".
 */
public class CalendarData {

    @SerializedName("the_year")
    @Expose
    private String theYear;
    @SerializedName("the_month")
    @Expose
    private String theMonth;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("message2")
    @Expose
    private String message2;
    @SerializedName("url")
    @Expose
    private String url;

    public String getTheYear() {
        return theYear;
    }

    public String getTheMonth() {
        return theMonth;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage2() {
        return message2;
    }

    public String getUrl() {
        return url;
    }
}
