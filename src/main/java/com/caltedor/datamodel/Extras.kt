/*
 * Top-level string constants: two keys and two action identifier values.
 */
package com.caltedor.datamodel

val EXTRA_SESSION_ID = "SESSION_ID"
val EXTRA_ACTION_ID = "ACTION_ID"

val ID_CAPTURE = "Capture"
val ID_IDENTIFY = "Identify"
