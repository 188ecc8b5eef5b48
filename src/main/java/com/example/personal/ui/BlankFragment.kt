/*
 * Displays the "arg1" argument string in the tvBlank view when data initialization runs.
 */
package com.example.personal.ui

import com.example.common.base.BaseFragment
import com.example.personal.R
import com.example.personal.databinding.FragmentBlankBinding

/**
 * A simple [Fragment] subclass.
 *
 */
class BlankFragment : BaseFragment<FragmentBlankBinding>() {

    override fun getLayoutId(): Int = R.layout.fragment_blank

    override fun initData() {
        val arg1 = arguments?.getString("arg1")
        // With no arguments the text is set to null; with a null binding nothing is set.
        mBinding?.tvBlank?.text = arg1
    }
}
