/*
 * Holds one finger's record and moves it through Android Parcels. The secondary constructor reads
 * the fields in the same order that writeToParcel writes them: identifier, filePath, fileUri,
 * isoTemplate, then the ordinal of dataType. The companion object is also the Parcelable CREATOR.
 * It holds the integer finger codes that getNameOfFinger maps to localized string resources.
 */
package com.caltedor.datamodel

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class FingerData(
    val identifier:Int,
    var filePath:String?
)
    :Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()

    ) {
        fileUri = parcel.readParcelable(Uri::class.java.classLoader)
        isoTemplate = parcel.readString()

        // dataType is rebuilt from its ordinal. Reordering the FingerDataTypes entries would
        // change what existing parcels decode to, and an ordinal out of range throws.
        dataType = FingerDataTypes.values()[parcel.readInt()]
    }

    /**
     * This property and the next two are declared in the body, not the primary constructor. The
     * data class equals, hashCode, copy and toString therefore ignore them.
     */
    var fileUri: Uri? =null

    var isoTemplate :String? =null

    var dataType=FingerDataTypes.JPEG

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(identifier)
        parcel.writeString(filePath)

        parcel.writeParcelable(fileUri, flags)
        parcel.writeString(isoTemplate)

        parcel.writeInt(dataType.ordinal)
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FingerData> {
        override fun createFromParcel(parcel: Parcel): FingerData {
            return FingerData(parcel)
        }

        override fun newArray(size: Int): Array<FingerData?> {
            return arrayOfNulls(size)
        }


        const val NONE            = 0
        const val LEFT_THUMB      = 1
        const val LEFT_INDEX      = 2
        const val LEFT_MIDDLE     = 3
        const val LEFT_RING       = 4
        const val LEFT_LITTLE     = 5
        const val RIGHT_THUMB     = 6
        const val RIGHT_INDEX     = 7
        const val RIGHT_MIDDLE    = 8
        const val RIGHT_RING      = 9
        const val RIGHT_LITTLE    = 10

    }

    /**
     * Returns an empty string when ctxt is null, or when identifier is NONE or outside 1..10. For
     * example, identifier 7 gives the right_index string.
     */
    fun getNameOfFinger(ctxt: Context?):String{

        return if (identifier ==LEFT_INDEX){
            ctxt?.getString(R.string.left_index)?:""
        }else if (identifier ==LEFT_LITTLE){
            ctxt?.getString(R.string.left_little)?:""
        }else if (identifier ==LEFT_MIDDLE){
            ctxt?.getString(R.string.left_middle)?:""
        }else if (identifier ==LEFT_RING){
            ctxt?.getString(R.string.left_ring)?:""
        }else if (identifier ==LEFT_THUMB){
            ctxt?.getString(R.string.left_thumb)?:""
        }
        else if (identifier ==RIGHT_INDEX){
            ctxt?.getString(R.string.right_index)?:""
        }
        else if (identifier ==RIGHT_LITTLE){
            ctxt?.getString(R.string.right_little)?:""
        }
        else if (identifier ==RIGHT_MIDDLE){
            ctxt?.getString(R.string.right_middle)?:""
        }
        else if (identifier ==RIGHT_RING){
            ctxt?.getString(R.string.right_ring)?:""
        }
        else if (identifier ==RIGHT_THUMB){
            ctxt?.getString(R.string.right_thumb)?:""
        }
        else{
            ""
        }
    }

}
