/*
 * Parcels one local video item as its contNo, then path, then result count, then each
 * PreviewResult inline, and the creator reads these back in that exact order, so both methods must
 * change together.
 */
package com.example.common.bean

import android.os.Parcel
import android.os.Parcelable

data class LocalVideoItemData(val contNo:String, var path: String, var results: ArrayList<PreviewResult> = ArrayList()) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contNo)
        parcel.writeString(path)
        parcel.writeInt(results.size)
        results.forEach { tmpResult ->
            tmpResult.writeToParcel(parcel,flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocalVideoItemData> {
        override fun createFromParcel(parcel: Parcel): LocalVideoItemData {
            // Both strings are read with !!, so a parcel holding null for contNo or path throws
            // here.
            val contno = parcel.readString()!!
            val path = parcel.readString()!!
            val cnt = parcel.readInt()
            // A count of 0 gives an empty results list.
            val tmpResults = ArrayList<PreviewResult>(cnt)
            for (i in 0 until cnt) {
                tmpResults.add(PreviewResult.createFromParcel(parcel))
            }
            return LocalVideoItemData(contno,path, tmpResults)
        }

        override fun newArray(size: Int): Array<LocalVideoItemData?> {
            return arrayOfNulls(size)
        }
    }

}
