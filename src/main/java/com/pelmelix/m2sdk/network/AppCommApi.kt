package com.pelmelix.m2sdk.network

import H8.F_2

import K8.f_2
import K8.o_2
import K8.t_2

import com.pelmelix.m2sdk.data_collection.ServerWipeResponse
import com.pelmelix.m2sdk.data_collection.wipePostObject
import com.pelmelix.m2sdk.speed_test.NDTConfig
import com.pelmelix.m2sdk.speed_test.NDTServers

internal interface AppCommApi {

    /**
     * Every argument is nullable, so a caller may leave out location, carrier codes or app details
     * it cannot supply.
     */
    @f_2("networkDiagnostics/config")
    suspend fun getNDTConfig(
        @t_2("latitude") latitude: Double?,
        @t_2("longitude") longitude: Double?,
        @t_2("mcc") mcc: Int?,
        @t_2("mnc") mnc: Int?,
        @t_2("packageName") packageName: String?,
        @t_2("sdkVersion") sdkVersion: String?
    ): NDTConfig

    @f_2("networkDiagnostics/servers")
    suspend fun getNDTServers(
        @t_2("latitude") latitude: Double?,
        @t_2("longitude") longitude: Double?,
        @t_2("mcc") mcc: Int?,
        @t_2("mnc") mnc: Int?,
        @t_2("lteci") lteCi: Int?,
        @t_2("cid") cid: Int?,
        @t_2("lac") lac: Int?,
        @t_2("systemid") systemId: Int?,
        @t_2("networkid") networkId: Int?,
        @t_2("basestationid") baseStationId: Int?
    ): NDTServers

    /**
     * Unlike the two lookups, this call returns the body wrapped in F_2 rather than bare.
     */
    @o_2("api/gdpr/delete")
    suspend fun requestDataWipe(@K8.a_2 user: wipePostObject): F_2<ServerWipeResponse>

}
