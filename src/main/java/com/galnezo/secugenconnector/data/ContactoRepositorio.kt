/*
 * Fetches contacts through ContactoService and caches the result in ContactoProvider's shared
 * list.
 */
package com.galnezo.secugenconnector.data

import com.galnezo.secugenconnector.data.model.ContactoModel
import com.galnezo.secugenconnector.data.model.ContactoProvider
import com.galnezo.secugenconnector.data.network.ContactoService

class ContactoRepositorio {

    private val api = ContactoService()

    suspend fun getContactos(): List<ContactoModel> {
        val response = api.getContactos()
        // Every successful fetch overwrites the shared cache. A thrown error leaves it unchanged.
        ContactoProvider.contactos= response
        return  response
    }
}
