/*
 * Supplies a pager with three fixed tabs, each a fragment built once when the adapter is
 * constructed and then reused for its lifetime. The pager asks for pages by index and count, and
 * both answers come from that list.
 */
package com.welremex.shdr_sdk.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.welremex.shdr_sdk.base.BaseMVPFragment
import com.welremex.shdr_sdk.base.BasePresenter
import com.welremex.shdr_sdk.base.BaseView
import com.welremex.shdr_sdk.main.finished.FinishedFragment
import com.welremex.shdr_sdk.main.inspecting.InspectingFragment
import com.welremex.shdr_sdk.main.pending.PendingFragment

class MainTabAdapter(fragmentManager:FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val fragmentManager:FragmentManager
    private val fragmentList : ArrayList<BaseMVPFragment<out BaseView, out BasePresenter<out BaseView>>>


    init {
        this.fragmentManager=fragmentManager
        // List order sets tab order: index 0 is PendingFragment, 1 is InspectingFragment and 2 is
        // FinishedFragment, so getItem(1) returns the inspecting page.
        fragmentList = arrayListOf(PendingFragment(),InspectingFragment(),FinishedFragment())
    }

    /**
     * Returns the stored instance rather than a new one, and a position outside 0..2 throws
     * IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount() = fragmentList.size
}
