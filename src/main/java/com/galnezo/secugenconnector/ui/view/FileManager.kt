package com.galnezo.secugenconnector.ui.view

import android.content.Context
import com.caltedor.datamodel.FingerData
import java.io.File

/**
 * Keeps the prints that the capture add-on hands over in the app's own storage.
 */
class FileManager private constructor() {

    /**
     * Copies the print behind fingerData.fileUri into the app's files and returns that file's
     * path, or null when there is nothing to save.
     */
    fun saveFingerPrintFromFingerData(context: Context, fingerData: FingerData): String? {
        val uri = fingerData.fileUri ?: return null
        val entrada = context.contentResolver.openInputStream(uri) ?: return null
        val archivo = File(context.filesDir, "huella_${fingerData.identifier}.${fingerData.dataType.name.lowercase()}")
        entrada.use { archivo.outputStream().use { salida -> it.copyTo(salida) } }
        return archivo.absolutePath
    }

    companion object {
        private val instance = FileManager()

        fun getInstance(context: Context): FileManager = instance
    }
}
