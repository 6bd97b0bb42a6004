/*
 * Callable use case: invoking it returns whatever its own ContactoRepositorio's getContactos
 * gives, unchanged and possibly null.
 */
package com.galnezo.secugenconnector.dominio

import com.galnezo.secugenconnector.data.ContactoRepositorio
import com.galnezo.secugenconnector.data.model.ContactoModel

class getContactosUseCase {

    private val repositorio = ContactoRepositorio()

    suspend operator fun invoke(): List<ContactoModel>?{
        return repositorio.getContactos()
    }


}
