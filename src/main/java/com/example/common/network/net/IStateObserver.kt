/*
 * Declares only a private log tag for this file.
 */
package com.example.common.network.net

private const val TAG ="IStateObserver"
