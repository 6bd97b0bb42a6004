/*
 * Lists contacts from a ContactoViewModel and starts an external fingerprint capture app through
 * an intent. It also sends the two returned prints, Base64 encoded, to the view model to enrol the
 * chosen contact. onCreate connects the view model's LiveData to the screen: the contact list
 * rebuilds the RecyclerView, the loading flag toggles the progress bar, and an enrolment result
 * can show a snackbar before contacts reload. openScannerForSingleCapture launches capture with
 * request code 124. onActivityResult then saves each FingerData through FileManager, reads the
 * files back in obtenerHuellaBase64 and calls enrolarContacto with id_contacto.
 */
package com.galnezo.secugenconnector.ui.view

import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.caltedor.datamodel.EXTRA_ACTION_ID
import com.caltedor.datamodel.FingerData
import com.caltedor.datamodel.ID_CAPTURE
import com.caltedor.datamodel.ID_IDENTIFY
import com.google.android.material.snackbar.Snackbar
import com.galnezo.secugenconnector.R
import com.galnezo.secugenconnector.data.model.ContactoModel
import com.galnezo.secugenconnector.databinding.ActivityMainBinding
import com.galnezo.secugenconnector.ui.viewmodel.ContactoViewModel
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    lateinit var fileManager: FileManager

    /**
     * Starts at 0 and changes only through obtenerIdContacto, so whatever value is held when the
     * capture result arrives is the contact that gets enrolled.
     */
    private var id_contacto: Int = 0;

    private val contactoViewModel: ContactoViewModel by viewModels()

    /**
     * Never reassigned here, so captures always request ID_CAPTURE rather than ID_IDENTIFY.
     */
    private var shouldCaptureMultiple: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)

        setContentView(binding.root)

        contactoViewModel.onCreate()

        // Every emission calls initRecycler, which builds a new adapter for the full list.
        contactoViewModel.contactosModel.observe(this) { contactos->
            initRecycler(contactos)
        }

        contactoViewModel.isLoading.observe(this) {
            binding.progress.isVisible = it
        }

        contactoViewModel.resultEnrolamiento.observe(this) { result ->
            if (!result.isNullOrEmpty()){
                // Only the first result entry is checked, and a snackbar with its error text
                // appears only when enrolado is true.
                if(result[0].enrolado){
                    Snackbar.make(binding.frameLayout, result[0].error, Snackbar.LENGTH_INDEFINITE)
                        .setAction("Ok", View.OnClickListener {
                        })
                        .show()
                }

                // Reloads the contacts after any non-empty result, whether or not the snackbar was
                // shown.
                contactoViewModel.onCreate()
            }
        }

        // onActivityResult saves captured prints through this instance, so it must be set before
        // any capture result is handled.
        fileManager = FileManager.getInstance(this)
        binding.floatButton.setOnClickListener {
            contactoViewModel.onCreate()
        }
    }

    fun initRecycler(contactos:List<ContactoModel>){
        findViewById<RecyclerView>(R.id.rvContactos).layoutManager = LinearLayoutManager(this)
        //LinearLayoutManager no se preocupa por el tamaño de las celdas
        //GridLayoutManager todas deben mostrar el mismo tamaño (grilla)
        //StaggeredLayoutManager las celdas poseen un tamaño que se puede modificar dinamicamente
        if (findViewById<RecyclerView>(R.id.rvContactos).itemDecorationCount == 0)
            // initRecycler runs on each list update, so this count check stops a new divider from
            // being stacked on each reload.
            findViewById<RecyclerView>(R.id.rvContactos).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))

        //cuando es una actividad o un fragment el context es this
        //si es de un adaptador, view.context refiere al contexto de la vista padre
        val adapter = ContactoAdapter(this, contactos)
        findViewById<RecyclerView>(R.id.rvContactos).adapter = adapter
    }

    fun openScannerForSingleCapture() {

        // The capture app answers this implicit action, and its result comes back to
        // onActivityResult under request code 124.
        val intent = Intent("com.caltedor.secugenplugin.finger_grab")

        intent.apply {
            putExtra("application_id", "com.galnezo.secugenconnector")
            if (shouldCaptureMultiple)
                putExtra(EXTRA_ACTION_ID, ID_CAPTURE)
            else
                putExtra(EXTRA_ACTION_ID, ID_IDENTIFY)
        }

        // A null result means no installed app handles the action, so a dialog offers the store
        // page instead.
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, 124)
        } else {
            val dialog = AlertDialog.Builder(this)
                .setTitle("Warning!!")
                .setMessage("Currently you don't have Secugen Add-On Installed in your device. To continue, you need to install the add-on first.")
                .setPositiveButton("Continue") { dialog, _ ->
                    dialog.dismiss()
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW
                            , Uri.parse("https://play.google.com/store/apps/details?id=com.caltedor.secugenplugin")
                        )
                    )
                }.setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }.create()

            dialog.show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 124 with RESULT_OK and a FINGER_DATA extra is processed; super is called
        // only when that extra yields a null list.
        if (requestCode == 124 && resultCode == RESULT_OK && data != null && data.hasExtra(
                "FINGER_DATA"
            )
        ) {
            val fingerDataList = data.getParcelableArrayListExtra<FingerData>("FINGER_DATA")
            if (fingerDataList != null) {
                // The identity is cleared for this thread and restored in finally. launch returns
                // at once, so the restore happens before the coroutine body runs.
                val identity = Binder.clearCallingIdentity()
                try {

                    CoroutineScope(Job() + Dispatchers.Main).launch {
                        // Saving and reading the fingerprint files runs on the IO dispatcher, off
                        // the main thread.
                        withContext(Dispatchers.IO) {
                            fingerDataList.let { listAll ->
                                var contadorManos = 0
                                var huellaIzquierdaBase64 = ""
                                var huellaDerechaBase64 = ""
                                // Exactly two entries are required. The first becomes the left
                                // print and the second the right; a list of 1 or 3 shows the
                                // snackbar instead.
                                if (fingerDataList.size == 2){
                                    for (fingerImage in listAll) {
                                        val filepath =
                                            fileManager.saveFingerPrintFromFingerData(
                                                this@MainActivity,fingerImage
                                            )
                                        // The saved path is stored on the FingerData because
                                        // obtenerHuellaBase64 reads the file from finger.filePath.
                                        fingerImage.filePath = filepath

                                            // The counter grows even when the path is blank, so a
                                            // blank first entry leaves the left print as an empty
                                            // string.
                                            contadorManos += 1
                                            if (!fingerImage.filePath.isNullOrBlank()) {
                                                if (contadorManos == 1) {
                                                    huellaIzquierdaBase64 = obtenerHuellaBase64(fingerImage)
                                                }else if (contadorManos == 2) {
                                                    huellaDerechaBase64 = obtenerHuellaBase64(fingerImage)
                                                }


                                                if (contadorManos == 2) {
                                                    // With exactly two entries the loop would end here
                                                    // anyway.
                                                    break
                                                }
                                            }

                                    }
                                    //Enrolamos huellas
                                    contactoViewModel.enrolarContacto(id_contacto, huellaIzquierdaBase64, huellaDerechaBase64)

                                }else{
                                    Snackbar.make(binding.frameLayout, "Debe seleccionar 2 dedos para enrolar el contacto", Snackbar.LENGTH_INDEFINITE)
                                        .setAction("Ok", View.OnClickListener {})
                                        .show()
                                }

                            }
                        }
                    }
                } finally {
                    Binder.restoreCallingIdentity(identity)
                }
            }else{
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    fun obtenerIdContacto(idContacto: Int){

        // Logs the received id at error level under the tag ID_CONTACTO2.
        Log.e("ID_CONTACTO2 ",idContacto.toString())

        id_contacto = idContacto
    }

    fun obtenerHuellaBase64(finger: FingerData):String{
       val filePath = finger.filePath

        val inputStream = filePath?.let { FileInputStream(it) }

        // Copies the file in 1024-byte chunks; a 2500-byte file takes reads of 1024, 1024 and 452
        // bytes before read returns -1.
        val buffer = ByteArray(1024)
        val output = ByteArrayOutputStream()
        try {
            var n: Int
            while (inputStream!!.read(buffer).also { n = it } != -1) {
                output.write(buffer, 0, n)
            }
        } catch (e: IOException) {
            // After an IOException, the bytes copied so far are still encoded and returned.
            e.printStackTrace()
        } finally {
            inputStream?.close()
        }
        // For an empty file this array is empty and the encoded string is empty.
        val bytes = output.toByteArray()

        // DEFAULT breaks lines every 76 characters.
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }


}
