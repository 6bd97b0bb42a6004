/*
 * Process-wide mutable lists of contacts and enrollment responses, both starting empty.
 */
package com.galnezo.secugenconnector.data.model

class ContactoProvider {

    companion object {
        var contactos: List<ContactoModel> = emptyList()
        var respuestaEnrolamiento: List<RespuestaEnrolamiento> = emptyList()
    }
}
