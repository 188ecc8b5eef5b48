package com.example.personal.bean

/** One row of the personal page: a label and its value. */
data class FragmentPersonalInfoBean(val key: String, val value: String)
