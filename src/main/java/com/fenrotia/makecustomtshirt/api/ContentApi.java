package com.fenrotia.makecustomtshirt.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Requests to the content server. Each reply is a JSON object holding an array of image URLs:
 * under the category's own name for getTshirts, under "background" or "texture" for the others.
 */
public interface ContentApi {

    /**
     * All three use the same endpoint; the action parameter picks the request.
     */
    @GET("api.php")
    Call<String> getTshirts(@Query("action") String action, @Query("category") String category);

    @GET("api.php")
    Call<String> getAllBackgrounds(@Query("action") String action);

    @GET("api.php")
    Call<String> getAllTextures(@Query("action") String action);
}
