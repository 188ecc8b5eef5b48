/*
 * Moves the fragment's single non-null "arg1" string to and from a Bundle, and uses the default
 * "arg1" when the key is absent.
 */
package com.example.personal.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class BlankFragmentArgs(
		val arg1 : String = "arg1"
) : NavArgs {
	fun toBundle() : Bundle {
		val result = Bundle()
		result.putString("arg1", this.arg1)
		return result
	}

	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle) : BlankFragmentArgs {
			bundle.setClassLoader(BlankFragmentArgs::class.java.getClassLoader())
			val __arg1 : String
			if (bundle.containsKey("arg1")) {
				// A key present with a null value is rejected: an empty Bundle gives arg1 =
				// "arg1", but putString("arg1", null) throws.
				__arg1 = bundle.getString("arg1") ?:
						throw IllegalArgumentException("Argument \"arg1\" is marked as non-null but was passed a null value.")
			} else {
				__arg1 = "arg1"
			}
			return BlankFragmentArgs(__arg1)
		}
	}
}
