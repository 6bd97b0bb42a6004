/*
 * Holds a private ContactoRepositorio instance and declares no methods.
 */
package com.galnezo.secugenconnector.dominio

import com.galnezo.secugenconnector.data.ContactoRepositorio

class enrolarContactoUseCase {

    private val repositorio = ContactoRepositorio()

}
