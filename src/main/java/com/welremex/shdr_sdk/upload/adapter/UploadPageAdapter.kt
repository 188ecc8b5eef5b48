/*
 * Supplies the two pages of a pager: position 0 builds a new PreviewResultFragment and any other
 * position builds a PolicyDetailFragment. FragmentPagerAdapter calls getItem only when no fragment
 * for that position exists yet.
 */
package com.welremex.shdr_sdk.upload.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.welremex.shdr_sdk.upload.fragment.PolicyDetailFragment
import com.welremex.shdr_sdk.upload.fragment.PreviewResultFragment

class UploadPageAdapter(private val fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return if (position == 0) {
            PreviewResultFragment()
        } else {
            PolicyDetailFragment()
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
