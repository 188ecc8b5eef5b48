/*
 * Builds a Koin ViewModelOwner from a component, on each call.
 */
package com.example.webview

import android.content.ComponentCallbacks

import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

import org.koin.androidx.viewmodel.ViewModelOwner

class ViewModelOwnerProvider(private val thisViewModel: ComponentCallbacks) : () -> ViewModelOwner {
    /**
     * The cast throws unless the component is a ViewModelStoreOwner; saved state is null when
     * unsupported.
     */
    override fun invoke() = ViewModelOwner.from(
        thisViewModel as ViewModelStoreOwner,
        (thisViewModel as? SavedStateRegistryOwner)
    )
}
