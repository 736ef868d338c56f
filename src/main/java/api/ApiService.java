/*
 * Declares the one back-end call: POST api/delete-data with an Authorization header and a JSON
 * user body.
 */
package api;

import request.UserRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {

    @POST("api/delete-data")
    Call<Object> deleteData(@Header("Authorization") String token, @Body UserRequest request);
}
