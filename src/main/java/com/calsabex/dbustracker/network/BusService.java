package com.calsabex.dbustracker.network;

import com.calsabex.dbustracker.model.Bus;
import com.calsabex.dbustracker.model.BusUpdateRequest;
import com.calsabex.dbustracker.model.Driver;
import com.calsabex.dbustracker.model.SettingResponse;
import com.calsabex.dbustracker.model.Student;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The school's API. Each call sends the stored "Bearer <token>" as the Authorization header.
 */
public interface BusService {
    @GET("driver")
    Call<Driver> driverDetail(@Header("Authorization") String token);

    @GET("settings")
    Call<SettingResponse> settings(@Header("Authorization") String token);

    @GET("students")
    Call<ArrayList<Student>> students(@Header("Authorization") String token);

    @POST("bus")
    Call<Bus> updateBus(@Header("Authorization") String token, @Body BusUpdateRequest busUpdateRequest);

    /**
     * Picks up or drops one student; action is "pick" or "drop". Answers with the updated student.
     */
    @POST("students/{id}/{action}")
    Call<Student> updateStudent(@Header("Authorization") String token, @Path("id") Integer id, @Path("action") String action);
}
