/*
 * Binds a fixed list of contacts to RecyclerView rows that show the name, the identification and
 * an image loaded by Picasso. The adapter passes its stored context into each holder. When a row
 * is tapped, the holder treats that context as MainActivity, opens the scanner and then hands over
 * the contact's id.
 */
package com.galnezo.secugenconnector.ui.view

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.secugenconnector.R
import com.galnezo.secugenconnector.data.model.ContactoModel
import com.squareup.picasso.Picasso

class ContactoAdapter(
    var contexto: Context,
    val contactos: List<ContactoModel>
) : RecyclerView.Adapter<ContactoAdapter.ContactoHolder>() {

    /**
     * Receives the adapter's context rather than the parent's, since the click handler casts it to
     * MainActivity.
     */
    class ContactoHolder(var contexto: Context, val view: View) : RecyclerView.ViewHolder(view) {

        fun render(contacto: ContactoModel) {
            view.findViewById<TextView>(R.id.tvNombreContacto).text = contacto.nombre_contacto
            view.findViewById<TextView>(R.id.tvIdentificacion).text = contacto.identificacion

            Picasso.get()
                .load(contacto.url_img)
                .into(view.findViewById<ImageView>(R.id.ivContacto))

            // The listener is reassigned on every bind, so a recycled row reports the contact it
            // currently shows.
            view.setOnClickListener{

                (contexto as MainActivity).openScannerForSingleCapture()
                Log.e("ID_CONTACTO1 ", contacto.id_contacto.toString() )
                (contexto as MainActivity).obtenerIdContacto(contacto.id_contacto)

            }

        }


    }

    // llamamos a nuestros items
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactoAdapter.ContactoHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Inflates without attaching to the parent (false); RecyclerView adds the view itself.
        return ContactoHolder(contexto, layoutInflater.inflate(R.layout.item_contacto, parent, false))
    }


    override fun getItemCount(): Int {
        return contactos.size
    }

    override fun onBindViewHolder(holder: ContactoAdapter.ContactoHolder, position: Int) {
        holder.render(contactos[position])


    }
}
