package com.galnezo.secugenconnector

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.secugenconnector.ui.view.MainActivity
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start. Robolectric is the app's host here, and this does only the host's part: it sets up
 * the content provider that Picasso declares, creates MainActivity and lets it run against the
 * backend that -Dbackend.url names, prints each row shown and writes the window to
 * target/pantalla.png. Left out of the test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Lanzador {

    @Test
    fun iniciar() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val actividad = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val lista = actividad.findViewById<RecyclerView>(R.id.rvContactos)!!
        var cargada = 0L
        val limite = System.currentTimeMillis() + 30_000
        // Once the rows show, a little more time lets Picasso put the photos in.
        while (System.currentTimeMillis() < limite && (cargada == 0L || System.currentTimeMillis() < cargada + 2_000)) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (cargada == 0L && lista.childCount > 0) cargada = System.currentTimeMillis()
        }
        check(lista.childCount > 0) { "Ningún contacto llegó de ${System.getProperty("backend.url")}" }
        for (i in 0 until lista.childCount) {
            val fila = lista.getChildAt(i)
            println(fila.findViewById<TextView>(R.id.tvNombreContacto)!!.text.toString() + "\t" +
                fila.findViewById<TextView>(R.id.tvIdentificacion)!!.text)
        }
        val ventana = actividad.window.decorView
        val imagen = Bitmap.createBitmap(ventana.width, ventana.height, Bitmap.Config.ARGB_8888)
        ventana.draw(Canvas(imagen))
        File("target/pantalla.png").outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Pantalla: target/pantalla.png")
    }
}
