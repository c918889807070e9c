/*
 * Same shape as CalendarResponse: a success flag plus a DATA list, here of HolidayData. Gson
 * leaves the list null when the body has no DATA key.
 */
package com.qualavel.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of GET /rest/getholiday.json.
 */
public class HolidayResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("DATA")
    @Expose
    private List<HolidayData> dATA = null;

    public Boolean getSuccess() {
        return success;
    }

    public List<HolidayData> getDATA() {
        return dATA;
    }
}
