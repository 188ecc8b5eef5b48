/*
 * Mirrors characters typed into one edit field into six text views, one character per view, and
 * reports the code to a listener once six characters are held. Input arrives through the field's
 * TextWatcher and its delete-key listener; both change the verificationCodes list and then call
 * showVerificationCode, which redraws the views and fires the callback. The views follow the list,
 * not the field's own text. clear resets the list and the views' selected state. onVerifyFail
 * marks every view selected until an edit leaves fewer than six characters. init fills textViews
 * and the list before initWidget runs, because initWidget calls clear on them.
 */
package com.welremex.shdr_sdk.detail.ui

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.extensions.toEntireString
import com.welremex.shdr_sdk.utils.SoftInputUtils
import kotlinx.android.synthetic.main.layout_verification_code_tpsl.view.*

class VerificationCodeLayout : RelativeLayout {
    // Receives the entered code, built by toEntireString from the six collected characters.
    interface OnVerificationListener {
        fun onVerify(code: String)
    }

    // The six digit views in display order; view i shows the i-th collected character.
    private lateinit var textViews: ArrayList<TextView>
    // Characters entered so far, oldest first, held to at most six by afterTextChanged.
    private lateinit var verificationCodes: ArrayList<Char>
    private var onVerificationListener: OnVerificationListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    fun setOnVerifyListener(listener: OnVerificationListener) {
        this.onVerificationListener = listener
    }

    fun showSoftInput() {
        // Focus and keyboard are requested 200 ms later through the view's message queue, not at
        // once.
        postDelayed({
            et_verification_code_tpsl.requestFocus()
            SoftInputUtils.showSoftInput(context, et_verification_code_tpsl)
        }, 200)

    }

    fun hideSoftInput() {
        SoftInputUtils.hideSoftInput(context, et_verification_code_tpsl)
    }

    fun editTextRequestFocus() {
        et_verification_code_tpsl.requestFocus()
    }

    private fun init() {
        LayoutInflater.from(
            context
        ).inflate(R.layout.layout_verification_code_tpsl, this, true)
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        textViews = arrayListOf(
            tv_code_1_tpsl,
            tv_code_2_tpsl,
            tv_code_3_tpsl,
            tv_code_4_tpsl,
            tv_code_5_tpsl,
            tv_code_6_tpsl
        )
        // Must exist before initWidget, because the clear() call there empties this list.
        verificationCodes = arrayListOf()
        initWidget()
    }

    private fun initWidget() {
        // Starts from an empty list and blank, unselected views before any input arrives.
        clear()
        et_verification_code_tpsl.addTextChangedListener(object: TextWatcher {

            // Set by onTextChanged when an edit removes more characters than it inserts;
            // afterTextChanged reads it and resets it.
            private var deleted = false

            // Only the last non-blank character of the field is taken per insertion, so each
            // keystroke adds one digit to the list; a deletion removes the last digit.
            override fun afterTextChanged(s: Editable?) {
                // A shrinking edit drops exactly one collected character, however many the field
                // lost.
                if (deleted) {
                    deleted = false
                    if (verificationCodes.isNotEmpty()) {
                        verificationCodes.removeAt(verificationCodes.lastIndex)
                        showVerificationCode()
                    }
                    return
                }
                if (s.isNullOrEmpty()) return
                // Once six characters are held, further insertions change nothing and do not call
                // onVerify again.
                if (verificationCodes.size >= 6) return
                // Surrounding whitespace is trimmed first, so for field text "12 " the character
                // '2' is added.
                verificationCodes.add(s.toString().trim().last())
                showVerificationCode()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Deleting one character gives before=1 and count=0, so deleted is true; typing
                // one gives before=0 and count=1, so it is false.
                deleted = before > count
            }

        })
        // Only key-down DEL events are handled and consumed by returning true; other keys and
        // key-up fall through with false.
        et_verification_code_tpsl.setOnKeyListener { v, keyCode, event ->
            if (keyCode != KeyEvent.KEYCODE_DEL || event == null || event.action != KeyEvent.ACTION_DOWN) {
                return@setOnKeyListener false
            }
            // With nothing collected, the event is still consumed and the views are left as they
            // are.
            if (verificationCodes.isEmpty()) return@setOnKeyListener true
            verificationCodes.removeAt(verificationCodes.lastIndex)
            showVerificationCode()
            true
        }
    }

    // The selected state stays until clear() runs or showVerificationCode redraws with fewer than
    // six characters.
    fun onVerifyFail() {
        for (text in textViews) {
            text.isSelected = true
        }
    }

    fun clear() {
        for (text in textViews) {
            text.isSelected = false
            text.text = ""
        }
        verificationCodes.clear()
    }

    private fun showVerificationCode() {
        val len = verificationCodes.size
        // At six characters the listener is called and the selected state is kept; below six,
        // every view is unselected.
        if (len == 6) {
            onVerificationListener?.run {
                onVerify(verificationCodes.toEntireString())
            }
        } else {
            for (textView in textViews) {
                textView.isSelected = false
            }
        }
        // Views past the list's end are blanked; for example, four characters fill views 0 to 3
        // and empty views 4 and 5.
        for (i in textViews.indices) {
            if (i < verificationCodes.size) {
                textViews[i].text = verificationCodes[i].toString()
            } else {
                textViews[i].text = ""
            }
        }

    }
}
