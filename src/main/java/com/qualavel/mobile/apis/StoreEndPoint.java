package com.qualavel.mobile.apis;

import com.qualavel.mobile.models.CalendarResponse;
import com.qualavel.mobile.models.HolidayResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface StoreEndPoint {


    // The credentials travel in request headers, so the URL that logs and caches keep holds no password.
    @GET("/rest/getcalendarmobiledeco.json")
    Call<CalendarResponse> getCalendarDeco(@Header("user") String user,
                                          @Header("password") String password);

    @GET("/rest/getholiday.json")
    Call<HolidayResponse> getHoliday(@Header("user") String user,
                                           @Header("password") String password);
}
