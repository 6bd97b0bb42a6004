/*
 * Runs MainActivity under Robolectric against a MockWebServer whose URL goes into the backend.url
 * property before the activity is built. The dispatcher answers from three volatile fields that
 * each test changes between reloads. It answers GETs with a contact list, cuts the connection, or
 * returns a fixed enrolment answer. The helpers abrirCon, recargar and hasta advance the main
 * looper in 20 ms steps while real time passes for network threads. The capture add-on is imitated
 * by registering an app for its action and handing back a result intent whose FingerData items
 * point at temporary image files.
 */
package com.galnezo.secugenconnector.ui.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.caltedor.datamodel.FingerData
import com.galnezo.secugenconnector.R
import com.galnezo.secugenconnector.data.model.ContactoProvider
import com.galnezo.secugenconnector.ui.viewmodel.ContactoViewModel
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** MainActivity as Robolectric runs it, against a local backend that the backend.url setting names. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val servidor = MockWebServer()
    /**
     * These fields are volatile because dispatch runs on the server's thread while the test thread
     * changes them. contactos is the body of every GET and estado is its status code.
     */
    @Volatile private var contactos = "[]"
    @Volatile private var estado = 200
    /**
     * When true, every request gets DISCONNECT_AFTER_REQUEST, so the client sees the connection
     * drop instead of a response.
     */
    @Volatile private var sinRed = false

    @Before
    fun iniciar() {
        servidor.dispatcher = object : Dispatcher() {
            // Any request that is not a GET counts as an enrolment and always gets the same
            // successful answer naming contact 2, whatever it carried.
            override fun dispatch(request: RecordedRequest) =
                if (sinRed) MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                else if (request.method == "GET") MockResponse().setResponseCode(estado).setBody(contactos)
                else MockResponse().setBody("""[{"enrolado":true,"error":"Contacto 2 enrolado"}]""")
        }
        servidor.start()
        // url("/") holds the server's local port and ends in a slash. The property must be set
        // before any activity is built.
        System.setProperty("backend.url", servidor.url("/").toString())
        // Picasso takes its context from this provider, so it has to be attached before rows load
        // their photos.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun parar() {
        servidor.shutdown()
        // Clearing the property keeps this test's stopped server from reaching the next test.
        System.clearProperty("backend.url")
    }

    @Test
    fun muestraLosContactosDelServidor() {
        abrirCon("Ana", "Luis")
        assertEquals(listOf("Ana", "Luis"), ContactoProvider.contactos.map { it.nombre_contacto })
        // takeRequest gives the first recorded request, which is the load made when the activity
        // opened.
        assertEquals("/api/mecanicos/obtenerContactosParaEnrolar", servidor.takeRequest().path)
    }

    @Test
    fun elBotonRecargaLaLista() {
        val actividad = abrirCon("Ana", "Luis")
        // The new body only reaches the next GET, so the list changes only after the button is
        // pressed.
        contactos = json("Marta")
        actividad.findViewById<android.view.View>(R.id.floatButton).performClick()
        hasta { filas(actividad) == listOf("Marta") }
    }

    @Test
    fun unaCargaVaciaFallidaOSinRedDejaLaListaYOcultaElProgreso() {
        val actividad = abrirCon("Ana", "Luis")
        contactos = "[]"
        recargar(actividad)
        estado = 500
        recargar(actividad)
        // Request 1 was the opening load, 2 the empty reload and 3 the status-500 reload. Neither
        // reload may replace the rows.
        assertEquals(3, servidor.requestCount)
        sinRed = true
        recargar(actividad)
        // recargar also waited for the progress bar to hide after each of the three failed loads.
        assertEquals(listOf("Ana", "Luis"), filas(actividad))
    }

    @Test
    fun tocarUnaFilaPideLaCapturaAlComplemento() {
        val actividad = conComplemento(abrirCon("Ana", "Luis"))
        tocar(actividad, 1)
        // nextStartedActivityForResult takes the intent recorded by startActivityForResult, along
        // with its request code.
        val pedido = shadowOf(actividad).nextStartedActivityForResult
        assertEquals("com.caltedor.secugenplugin.finger_grab", pedido.intent.action)
        assertEquals("com.galnezo.secugenconnector", pedido.intent.getStringExtra("application_id"))
        assertEquals("Capture", pedido.intent.getStringExtra("ACTION_ID"))
        assertEquals(124, pedido.requestCode)
    }

    @Test
    fun sinComplementoElAvisoOfreceLaTienda() {
        val actividad = abrirCon("Ana")
        tocar(actividad, 0)
        val aviso = ShadowDialog.getLatestDialog() as AlertDialog
        // alertTitle is the appcompat view that holds an AlertDialog's title.
        assertEquals("Warning!!", aviso.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // idle runs the click and dismiss work posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(aviso.isShowing)
        val tienda = shadowOf(actividad).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tienda.action)
        assertEquals("com.caltedor.secugenplugin", tienda.data!!.getQueryParameter("id"))

        // A second tap is expected to show a fresh dialog, and its negative button must start
        // nothing.
        tocar(actividad, 0)
        val otroAviso = ShadowDialog.getLatestDialog() as AlertDialog
        otroAviso.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(otroAviso.isShowing)
        assertNull(shadowOf(actividad).nextStartedActivity)
    }

    @Test
    fun conDosDedosEnrolaAlContactoTocadoYRecarga() {
        val actividad = conComplemento(abrirCon("Ana", "Luis"))
        val izquierda = byteArrayOf(1, 2, 3)
        // There are 2000 bytes because Base64.DEFAULT breaks lines every 76 characters. This
        // checks that encoded line breaks survive the form encoding.
        val derecha = ByteArray(2000) { it.toByte() }
        capturar(actividad, 1, huella(FingerData.LEFT_INDEX, izquierda), huella(FingerData.RIGHT_INDEX, derecha))

        assertEquals("Contacto 2 enrolado", aviso(actividad))
        // The first recorded request is the opening GET, and the next one is the enrolment POST.
        servidor.takeRequest()
        val envio = servidor.takeRequest()
        assertEquals("/api/mecanicos/enrolarContacto", envio.path)
        // The body is form-encoded, so it is split on & and only the values are URL-decoded. For
        // example, huella_1=AQID%0A becomes AQID followed by a newline.
        val campos = envio.body.readUtf8().split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        assertEquals(Base64.encodeToString(izquierda, Base64.DEFAULT), campos["huella_1"])
        assertEquals(Base64.encodeToString(derecha, Base64.DEFAULT), campos["huella_2"])
        // Row 1 is Luis, and json gave him id 2.
        assertEquals("2", campos["id_contacto"])
        // The reload follows the enrolment answer asynchronously, hence the 10-second wait. A null
        // result fails through !!.
        assertEquals("/api/mecanicos/obtenerContactosParaEnrolar", servidor.takeRequest(10, TimeUnit.SECONDS)!!.path)
    }

    @Test
    fun unEnvioSinRedDaUnResultadoNoEnrolado() {
        val actividad = conComplemento(abrirCon("Ana", "Luis"))
        sinRed = true
        capturar(actividad, 1, huella(FingerData.LEFT_INDEX, byteArrayOf(1)), huella(FingerData.RIGHT_INDEX, byteArrayOf(2)))
        // ViewModelProvider on the same activity returns the ContactoViewModel instance the
        // activity uses, so its LiveData can be read here.
        val resultado = ViewModelProvider(actividad)[ContactoViewModel::class.java].resultEnrolamiento
        hasta { resultado.value != null }
        assertFalse(resultado.value!![0].enrolado)
    }

    @Test
    fun conUnDedoAvisaYNoEnvia() {
        val actividad = conComplemento(abrirCon("Ana", "Luis"))
        capturar(actividad, 0, huella(FingerData.LEFT_INDEX, byteArrayOf(1)))
        assertEquals("Debe seleccionar 2 dedos para enrolar el contacto", aviso(actividad))
        // A count of 1 means the server saw only the opening GET.
        assertEquals(1, servidor.requestCount)
    }

    /**
     * ids and identificaciones are 1-based positions: json("Ana", "Luis") gives ids 1 and 2 and
     * ID-1 and ID-2. Every contact has the same url_img.
     */
    private fun json(vararg nombres: String) = nombres.mapIndexed { i, nombre ->
        """{"id_contacto":${i + 1},"nombre_contacto":"$nombre","identificacion":"ID-${i + 1}","url_img":"file:///sin/foto.png"}"""
    }.joinToString(",", "[", "]")

    /**
     * The body is set before setup() drives the activity to resumed. The helper then waits until
     * the rows show the names in the given order.
     */
    private fun abrirCon(vararg nombres: String): MainActivity {
        contactos = json(*nombres)
        val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        hasta { filas(actividad) == nombres.toList() }
        return actividad
    }

    /**
     * The condition is checked before each step, so a condition that never holds fails after about
     * 10 seconds. Sleeping lets background threads work in real time, and idleFor runs main-looper
     * tasks due within the next 20 ms of Robolectric's clock.
     */
    private fun hasta(condicion: () -> Boolean) {
        val limite = System.currentTimeMillis() + 10_000
        while (!condicion()) {
            check(System.currentTimeMillis() < limite) { "no llegó a tiempo" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /**
     * This counts laid-out child views, which are the rows on screen, not the adapter's item
     * count.
     */
    private fun filas(actividad: MainActivity): List<String> {
        val lista = actividad.findViewById<RecyclerView>(R.id.rvContactos)
        return (0 until lista.childCount).map { lista.getChildAt(it).findViewById<TextView>(R.id.tvNombreContacto).text.toString() }
    }

    private fun recargar(actividad: MainActivity) {
        actividad.findViewById<android.view.View>(R.id.floatButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The wait only ends if the activity hides the progress bar at the end of every load,
        // failed ones included.
        hasta { !actividad.findViewById<android.view.View>(R.id.progress).isVisible }
    }

    private fun tocar(actividad: MainActivity, fila: Int) {
        // A row index past the laid-out children gives null from getChildAt, and the click then
        // throws.
        actividad.findViewById<RecyclerView>(R.id.rvContactos).getChildAt(fila).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Installs the capture add-on: an app that takes its action. */
    private fun conComplemento(actividad: MainActivity): MainActivity {
        val complemento = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.caltedor.secugenplugin"; name = "Captura" }
        }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .addResolveInfoForIntent(Intent("com.caltedor.secugenplugin.finger_grab"), complemento)
        return actividad
    }

    /** The add-on's part: the prints are image files that its answer points at. */
    private fun huella(dedo: Int, imagen: ByteArray) = FingerData(dedo, null).apply {
        // Each print is a temporary .jpg file holding the given bytes, reached through a file:
        // URI.
        fileUri = Uri.fromFile(File.createTempFile("huella", ".jpg").apply { writeBytes(imagen) })
    }

    private fun capturar(actividad: MainActivity, fila: Int, vararg huellas: FingerData) {
        tocar(actividad, fila)
        val pedido = shadowOf(actividad).nextStartedActivityForResult
        // FINGER_DATA is the extra key under which the prints are handed back as a Parcelable
        // list.
        val respuesta = Intent().putParcelableArrayListExtra("FINGER_DATA", arrayListOf(*huellas))
        // receiveResult delivers RESULT_OK and the answer to the activity for the request it
        // started.
        shadowOf(actividad).receiveResult(pedido.intent, Activity.RESULT_OK, respuesta)
    }

    private fun aviso(actividad: MainActivity): String {
        // This waits until a Snackbar's text view appears in the activity's views and then reads
        // the first one found.
        hasta { actividad.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        return actividad.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    }
}
