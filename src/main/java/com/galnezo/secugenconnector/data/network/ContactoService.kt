package com.galnezo.secugenconnector.data.network

import com.galnezo.secugenconnector.core.RetrofitHelper
import com.galnezo.secugenconnector.data.model.ContactoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactoService {

    private val retrofit = RetrofitHelper.getRetrofit()

    // Fetches the contacts on the IO dispatcher; an empty body yields an empty list
    suspend fun getContactos(): List<ContactoModel> {
        return withContext(Dispatchers.IO) {
            // A new API proxy is created on every call.
            val response = retrofit.create(ContactoApiClient::class.java).getContactos()
            // Retrofit gives a null body for non-2xx replies too, so failures also become an empty
            // list.
            response.body() ?: emptyList()
        }
    }

}
