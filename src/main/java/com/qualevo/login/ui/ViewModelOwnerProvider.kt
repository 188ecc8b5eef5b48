/*
 * Wraps the given callbacks as a Koin ViewModelOwner.
 */
package com.qualevo.login.ui

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelOwner

class ViewModelOwnerProvider(private val callbacks: ComponentCallbacks):()->ViewModelOwner {
    override fun invoke(): ViewModelOwner {
        // callbacks must be a ViewModelStoreOwner, or the hard cast throws. Saved state is passed
        // only when they are also a SavedStateRegistryOwner, and null otherwise.
        return ViewModelOwner.from(callbacks as ViewModelStoreOwner,callbacks as? SavedStateRegistryOwner)
    }
}
