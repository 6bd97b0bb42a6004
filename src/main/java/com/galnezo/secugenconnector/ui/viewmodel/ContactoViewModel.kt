/*
 * Holds the contact list and fingerprint enrollment results as LiveData for the UI to observe.
 * onCreate loads contacts through the use case, and enrolarContacto sends two fingerprint strings
 * with a contact id through a Retrofit service. Both set isLoading to true before starting and
 * back to false once the work ends. Every update uses postValue, so these values can be set from
 * background threads and callbacks.
 */
package com.galnezo.secugenconnector.ui.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galnezo.secugenconnector.core.RetrofitHelper
import com.galnezo.secugenconnector.data.model.ContactoModel
import com.galnezo.secugenconnector.data.model.RespuestaEnrolamiento
import com.galnezo.secugenconnector.data.network.ContactoApiClient
import com.galnezo.secugenconnector.dominio.getContactosUseCase
import java.io.IOException
import kotlinx.coroutines.launch
import retrofit2.Callback
import retrofit2.Response

class ContactoViewModel : ViewModel() {

    val contactosModel = MutableLiveData<List<ContactoModel>>()
    val isLoading = MutableLiveData<Boolean>()
    val resultEnrolamiento = MutableLiveData<List<RespuestaEnrolamiento>>()
    val enrolado = MutableLiveData<Boolean>()

    /**
     * Declared as var, so a different use case can be assigned before onCreate runs.
     */
    var getContactosUseCase = getContactosUseCase()

    fun onCreate() {
        isLoading.postValue(true)

        viewModelScope.launch {
            // A null result, or a call that fails on the network, is treated as an empty list. An
            // empty list leaves contactosModel unchanged, so observers keep whatever list they had
            // before.
            val resultado = try { getContactosUseCase.invoke() } catch (e: IOException) { null } ?: emptyList()
            if (resultado.isNotEmpty()) {
                Log.e("LISTA CONTACTOS",resultado.toString())
                contactosModel.postValue(resultado)
            }
            // Runs whether or not a list was posted, so the loading flag is also cleared when no
            // contacts come back.
            isLoading.postValue(false)
        }
    }

    fun enrolarContacto(id_contacto: Int, huella1: String, huella2: String) {
        Log.e("ID_CONTACTO3 ", id_contacto.toString())
        isLoading.postValue(true)

        viewModelScope.launch {
            // A new service is created from RetrofitHelper.getRetrofit() on each enrollment.
            val apiService = RetrofitHelper.getRetrofit().create(ContactoApiClient::class.java)

            // The fingerprints are passed before the id, unlike this method's parameter order.
            // enqueue returns at once, so the coroutine ends here and the results arrive later in
            // the callbacks.
            apiService.enrolarContacto(huella1, huella2, id_contacto).enqueue(object :
                Callback<List<RespuestaEnrolamiento>> {
                override fun onResponse(
                    call: retrofit2.Call<List<RespuestaEnrolamiento>>,
                    response: Response<List<RespuestaEnrolamiento>>
                ) {
                    Log.e("EXITO", "onResponse: ${response.body() ?: emptyList()}")
                    // Retrofit leaves the body null for non-2xx responses, so those post an empty
                    // list.
                    resultEnrolamiento.postValue(response.body() ?: emptyList())
                    isLoading.postValue(false)
                }

                // A failed call posts a result that is not enrolled, with the cause as its error
                // text, and clears the loading flag.
                override fun onFailure(call: retrofit2.Call<List<RespuestaEnrolamiento>>, t: Throwable) {
                    Log.e("ERROR", "onFailures ", t)
                    resultEnrolamiento.postValue(listOf(RespuestaEnrolamiento(false, t.toString())))
                    isLoading.postValue(false)

                }
            })

        }
    }

}
