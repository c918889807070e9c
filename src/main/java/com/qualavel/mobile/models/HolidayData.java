/*
 * Gson fills the three fields from the upper-case JSON keys, and each stays null when its key is
 * missing. The getters return the raw strings; nothing here parses DATE_HOLIDAY.
 */
package com.qualavel.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One holiday or event of HolidayResponse; DATE_HOLIDAY is "yyyy-MM-dd".
 */
public class HolidayData {

    @SerializedName("DATE_HOLIDAY")
    @Expose
    private String dATEHOLIDAY;
    @SerializedName("HOLIDAY_DESC")
    @Expose
    private String hOLIDAYDESC;
    @SerializedName("TIPE_EVENT")
    @Expose
    private String tIPEEVENT;

    public String getDATEHOLIDAY() {
        return dATEHOLIDAY;
    }

    public String getHOLIDAYDESC() {
        return hOLIDAYDESC;
    }

    public String getTIPEEVENT() {
        return tIPEEVENT;
    }
}
