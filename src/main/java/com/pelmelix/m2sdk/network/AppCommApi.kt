/*
 * Declares the Retrofit suspend calls the SDK makes to its backend: two GET lookups send location,
 * carrier codes and cell identifiers as query parameters and decode the reply into NDTConfig or
 * NDTServers, and one POST sends a wipePostObject body. Retrofit generates the implementation, so
 * each call must be made from a coroutine.
 */
package com.pelmelix.m2sdk.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

import com.pelmelix.m2sdk.data_collection.ServerWipeResponse
import com.pelmelix.m2sdk.data_collection.wipePostObject
import com.pelmelix.m2sdk.speed_test.NDTConfig
import com.pelmelix.m2sdk.speed_test.NDTServers

internal interface AppCommApi {

    /**
     * Retrofit leaves any null argument out of the query string, and a non-2xx reply throws
     * HttpException instead of returning a value.
     */
    @GET("networkDiagnostics/config")
    suspend fun getNDTConfig(
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?,
        @Query("mcc") mcc: Int?,
        @Query("mnc") mnc: Int?,
        @Query("packageName") packageName: String?,
        @Query("sdkVersion") sdkVersion: String?
    ): NDTConfig

    /**
     * The same null rule applies here, so a caller can pass only the cell identifiers it actually
     * has.
     */
    @GET("networkDiagnostics/servers")
    suspend fun getNDTServers(
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?,
        @Query("mcc") mcc: Int?,
        @Query("mnc") mnc: Int?,
        @Query("lteci") lteCi: Int?,
        @Query("cid") cid: Int?,
        @Query("lac") lac: Int?,
        @Query("systemid") systemId: Int?,
        @Query("networkid") networkId: Int?,
        @Query("basestationid") baseStationId: Int?
    ): NDTServers

    /**
     * Unlike the two lookups, this call returns the body wrapped in a Response rather than bare.
     */
    @POST("api/gdpr/delete")
    suspend fun requestDataWipe(@Body user: wipePostObject): Response<ServerWipeResponse>

}
