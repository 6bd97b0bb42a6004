/*
 * Immutable contact record: id, name, identification and image URL.
 */
package com.galnezo.secugenconnector.data.model

data class ContactoModel(
    val id_contacto: Int,
    val nombre_contacto: String,
    val identificacion: String,
    val url_img: String
)
