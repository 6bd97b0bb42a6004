/*
 * Robolectric tests for FingerData. The first test sends one FingerData through a Parcel and
 * checks that it comes back equal, with its URI, ISO template and data type intact. The second
 * test checks the finger names read from the app's texts.
 */
package com.caltedor.datamodel

import android.net.Uri
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FingerDataTest {

    @Test
    fun vuelveEnteraDeUnParcel() {
        val enviada = FingerData(FingerData.RIGHT_INDEX, "/huellas/7.png").apply {
            fileUri = Uri.parse("content://capturas/huellas/7")
            isoTemplate = "plantilla-iso"
            dataType = FingerDataTypes.WSQ
        }
        val parcel = Parcel.obtain()
        parcel.writeParcelable(enviada, 0)
        // Writing leaves the position at the end, so rewinding to 0 makes the read start at the
        // object just written.
        parcel.setDataPosition(0)

        // FingerData's class loader lets the parcel find the class it rebuilds, and !! fails the
        // test on a null result.
        val recibida = parcel.readParcelable(FingerData::class.java.classLoader, FingerData::class.java)!!

        assertEquals(enviada, recibida)
        assertEquals(enviada.fileUri, recibida.fileUri)
        assertEquals("plantilla-iso", recibida.isoTemplate)
        assertEquals(FingerDataTypes.WSQ, recibida.dataType)
    }

    @Test
    fun nombraLosDedosDesdeLosTextos() {
        val contexto = RuntimeEnvironment.getApplication()

        assertEquals("Pulgar izquierdo", FingerData(FingerData.LEFT_THUMB, null).getNameOfFinger(contexto))
        assertEquals("Meñique derecho", FingerData(FingerData.RIGHT_LITTLE, null).getNameOfFinger(contexto))
        // Both NONE and a null context are expected to give an empty name, not an exception.
        assertEquals("", FingerData(FingerData.NONE, null).getNameOfFinger(contexto))
        assertEquals("", FingerData(FingerData.LEFT_THUMB, null).getNameOfFinger(null))
    }
}
