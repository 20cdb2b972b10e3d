/*
 * Declares four form-encoded POST endpoints relative to the base URL ApiBuilder sets; each returns
 * an unstarted Call, and the caller's execute or enqueue parses the reply body into a Gson
 * JsonObject.
 */
package api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The tracking server's calls; each sends its parameters as form fields.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("registerDevice")
    Call<JsonObject> registerDevice(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sendAlertUpdate")
    Call<JsonObject> sendAlertUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sendDeviceStatus")
    Call<JsonObject> sendDeviceStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("syncDevice")
    Call<JsonObject> syncDevice(@FieldMap Map<String, String> params);
}
