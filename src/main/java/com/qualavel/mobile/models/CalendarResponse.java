/*
 * Gson fills success from "success" and the month list from "DATA". A body without DATA leaves
 * getDATA null, so a caller must check it before iterating.
 */
package com.qualavel.mobile.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of GET /rest/getcalendarmobiledeco.json.
 */
public class CalendarResponse {

    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("DATA")
    @Expose
    private List<CalendarData> dATA = null;

    public Boolean getSuccess() {
        return success;
    }

    public List<CalendarData> getDATA() {
        return dATA;
    }
}
