package com.example.common.network

/**
 * Private to this file, so other files can declare their own TAG.
 */
private const val TAG = "RetrofitManager"
