/*
 * Wraps the pickerview library's TimePickerView to show a year-month-day picker with a custom
 * layout, forwarding the chosen date to an OnTimeSelectedListener.
 * showCertiValidityPeriodSelectView fixes the range from now to 100 years ahead and delegates to
 * showDateSelectView, which builds and shows a new picker on every call. The layout's cancel
 * button only dismisses, while its complete button returns the data first.
 */
package com.welremex.shdr_sdk.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnDismissListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.welremex.shdr_sdk.R
import java.util.Calendar
import java.util.Date

class PickerView {

    /**
     * Holds the most recently built picker; each showDateSelectView call replaces it, and the
     * layout's button handlers read it when clicked.
     */
    private var tpvBirthday: TimePickerView? = null
    private var onTimeSelectListener: OnTimeSelectedListener? = null

    /*
    证照有效期限选择控件
     */
    fun showCertiValidityPeriodSelectView(activity: Activity?,
                                          listener: OnTimeSelectedListener?,
                                          onDismissListener: OnDismissListener?) {
        val defaultCal = Calendar.getInstance()
        val startCal = Calendar.getInstance()
        val endCal = Calendar.getInstance()
        // Start and default are both the current moment, so earlier dates cannot be picked; the
        // end is that moment 100 years later.
        endCal.add(Calendar.YEAR, 100)
        showDateSelectView(activity, defaultCal, startCal, endCal, listener, onDismissListener)
    }

    /*
    显示时间选择视图
     */
    fun showDateSelectView(activity: Activity?,
                           selectedDate: Calendar?,
                           startDate: Calendar?,
                           endDate: Calendar?,
                           listener: OnTimeSelectedListener?,
                           onDismissListener: OnDismissListener?) {
        this.onTimeSelectListener = listener
        // The library's select callback passes the Date on to the listener, ignoring the view
        // argument, and does nothing when the listener is null.
        tpvBirthday = TimePickerBuilder(activity, OnTimeSelectListener { date, _ ->

            listener?.onTimeSelect(date)

        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setContentTextSize(20)
                .isCenterLabel(false)
                .setLabel("年", "月", "日", "", "", "")
                .setTextColorCenter(Color.BLACK)
                .setDividerColor(Color.parseColor("#f0f0f0"))
                .setLayoutRes(R.layout.layout_custom_picker_view_one_tpsl) { layoutView ->
                    layoutView.findViewById<View>(R.id.tv_custom_picker_view_btn_cancel).setOnClickListener { tpvBirthday?.dismiss() }
                    layoutView.findViewById<View>(R.id.tv_custom_picker_view_btn_complete).setOnClickListener {
                        // returnData fires the select callback before dismiss, so the listener
                        // receives the date; the cancel button skips this step.
                        tpvBirthday?.returnData()
                        tpvBirthday?.dismiss()
                    }
                }
                .build()
        // Set after build, so the given listener runs whenever the picker closes through either
        // button.
        tpvBirthday?.setOnDismissListener(onDismissListener)
        tpvBirthday?.show()
    }

    /*
    时间选择回调接口
     */
    interface OnTimeSelectedListener {
        fun onTimeSelect(date: Date)
    }
}
