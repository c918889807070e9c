package com.qualavel.mobile.apis;

import com.qualavel.mobile.models.CalendarResponse;
import com.qualavel.mobile.models.HolidayResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StoreEndPoint {


    @GET("/rest/getcalendarmobiledeco.json")
    Call<CalendarResponse> getCalendarDeco(@Query("user") String user,
                                          @Query("password") String password);

    @GET("/rest/getholiday.json")
    Call<HolidayResponse> getHoliday(@Query("user") String user,
                                           @Query("password") String password);
}
