/*
 * Keeps a BottomNavigationView and a ViewPager2 in step by position, so the menu item at index i
 * stands for page i. The constructor indexes the menu items once. attach() runs the optional
 * config and then wires both directions: a page change selects the matching item, and a tap moves
 * the pager.
 */
package com.example.common.support

import android.view.MenuItem
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * 跟底部导航栏搭配降低ViewPager2的代码耦合的中间类
 * 根据底部菜单栏的顺序与ViewPager2的页面做绑定
 *
 * 当然你要的是动态布局bnv的话那就可以用config配置
 *
 * @property bnv BottomNavigationView
 * @property vp2 ViewPager2
 * @property config 后续配置
 */
class BnvMediator(
    private val bnv: BottomNavigationView,
    private val vp2: ViewPager2,
    private val config: ((BottomNavigationView, ViewPager2) -> Unit)? = null
) {
    /**
     * Built from the menu at construction, so items added later are missing, and tapping one
     * throws.
     */
    private val map: MutableMap<MenuItem, Int> = mutableMapOf()

    init {
        val menu = bnv.menu
        val size = menu.size()
        if (size > 0) {
            (0 until size)
                .forEach {
                    map[menu.getItem(it)] = it
                }
        }
    }

    fun attach() {
        config?.invoke(bnv,vp2)

        vp2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Needs the pager to have no more pages than the menu has items, because getItem
                // throws for a position past the menu.
                bnv.selectedItemId = bnv.menu.getItem(position).itemId
            }

        })
        bnv.setOnNavigationItemSelectedListener {
            vp2.currentItem =
                map[it]
                    ?: throw IllegalStateException("没有对应${it.title}的ViewPager2的元素")
            true
        }
    }
}
