/*
 * Supplies a two-page pager. Position 0 builds a RectifyCheckResultFragment and every other
 * position builds a RectifyPolicyDetailFragment. getCount fixes the count at two, so only
 * positions 0 and 1 are requested.
 */
package com.welremex.shdr_sdk.rectify.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.welremex.shdr_sdk.rectify.fragment.RectifyCheckResultFragment
import com.welremex.shdr_sdk.rectify.fragment.RectifyPolicyDetailFragment

class RectifyPageAdapter(private val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> RectifyCheckResultFragment()
            else -> RectifyPolicyDetailFragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }

}
