/*
 * Response pair of the enrolado flag and a non-null error string.
 */
package com.galnezo.secugenconnector.data.model

data class RespuestaEnrolamiento(
    val enrolado: Boolean,
    val error: String
)
