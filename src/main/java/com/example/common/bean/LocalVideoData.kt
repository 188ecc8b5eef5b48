/*
 * Flattens a list of local video items into a Parcel as a count followed by each item inline, and
 * rebuilds the list by reading that count and then that many items.
 */
package com.example.common.bean

import android.os.Parcel
import android.os.Parcelable

data class LocalVideoData(val items: ArrayList<LocalVideoItemData> = ArrayList()) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many items follow; an empty list
        // writes only 0.
        parcel.writeInt(items.size)
        items.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LocalVideoData> {
        override fun createFromParcel(parcel: Parcel): LocalVideoData {
            val cnt = parcel.readInt()
            val list = ArrayList<LocalVideoItemData>(cnt)
            for (i in 0 until cnt) {
                list.add(LocalVideoItemData.createFromParcel(parcel))
            }
            return LocalVideoData(list)
        }

        override fun newArray(size: Int): Array<LocalVideoData?> {
            return arrayOfNulls(size)
        }
    }

}
