package com.example.framework

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.paging.ExperimentalPagingApi
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.example.common.base.BaseActivity
import com.example.common.support.BnvMediator
import com.example.framework.databinding.ActivityMainBinding
import com.example.home.ui.HomeFragment
import com.example.personal.ui.PersonalFragment

/**
 * The main screen after login: the home and personal tabs, in the order of the bottom menu.
 * The SDK comes back to it through the action com.example.framework.start.MainActivity.
 */
@OptIn(ExperimentalPagingApi::class)
@Route(path = "/app/MainActivity")
class MainActivity : BaseActivity<ActivityMainBinding>() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initData(savedInstanceState: Bundle?) {
        val binding = mBinding ?: return
        binding.vp2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = 2
            override fun createFragment(position: Int): Fragment =
                if (position == 0) HomeFragment() else PersonalFragment()
        }
        BnvMediator(binding.bnv, binding.vp2).attach()
    }
}
