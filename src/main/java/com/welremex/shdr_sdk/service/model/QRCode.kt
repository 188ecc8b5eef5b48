/*
 * Carries a QR code's id and content and makes it Parcelable: writeToParcel writes the two
 * strings, and Creator, exposed as the static CREATOR field, rebuilds the object.
 */
package com.welremex.shdr_sdk.service.model

import android.os.Parcel
import android.os.Parcelable

data class QRCode(
        val qrcodeId: String,
        val qrcodeContent: String
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(qrcodeId)
        out.writeString(qrcodeContent)
    }

    class Creator : Parcelable.Creator<QRCode> {
        override fun newArray(size: Int): Array<QRCode?> {
            return arrayOfNulls(size)
        }

        /**
         * Reads must follow writeToParcel's order, id then content; a null string fails at !!.
         */
        override fun createFromParcel(parcel: Parcel): QRCode {
            return QRCode(
                    qrcodeId = parcel.readString()!!,
                    qrcodeContent = parcel.readString()!!
            )
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QRCode> = Creator()
    }
}
