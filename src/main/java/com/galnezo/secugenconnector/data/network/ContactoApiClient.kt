/*
 * Retrofit endpoints for the contacts API: a form-encoded POST and a suspending GET.
 */
package com.galnezo.secugenconnector.data.network

import com.galnezo.secugenconnector.data.model.ContactoModel
import com.galnezo.secugenconnector.data.model.RespuestaEnrolamiento
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ContactoApiClient {
    /**
     * Not suspending: the returned Call does nothing until the caller executes or enqueues it.
     */
    @FormUrlEncoded
    @POST("api/mecanicos/enrolarContacto")
    fun enrolarContacto(
        @Field("huella_1") huella1: String,
        @Field("huella_2") huella2: String,
        @Field("id_contacto") id_contacto: Int
    ) : Call<List<RespuestaEnrolamiento>>

    /**
     * Returns the raw Response so callers can handle a null body.
     */
    @GET("api/mecanicos/obtenerContactosParaEnrolar")

    suspend fun getContactos(): Response<List<ContactoModel>>
}
