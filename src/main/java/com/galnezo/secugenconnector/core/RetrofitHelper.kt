/*
 * Builds a new Gson-backed Retrofit on each call. The base URL comes from the backend.url system
 * property, or a fixed default if that is unset.
 */
package com.galnezo.secugenconnector.core

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHelper {
    fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("backend.url", "https://www.backend-service.example:7500/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
