/*
 * Declares eight states for a data load, from creation and loading to success, empty or failure.
 */
package com.example.common.network

enum class DataState {
    STATE_CREATE,
    STATE_LOADING,
    STATE_SUCCESS,
    STATE_COMPLETED,
    STATE_EMPTY,
    STATE_FAILED,
    STATE_ERROR,
    STATE_UNKNOWN;
}
