/*
 * Carries the personal activity's nullable "arg1" string to and from a Bundle.
 */
package com.example.personal.ui

import android.os.Bundle
import androidx.navigation.NavArgs

data class PersonalActivityArgs(
		val arg1 : String?
) : NavArgs {
	fun toBundle() : Bundle {
		val result = Bundle()
		result.putString("arg1", this.arg1)
		return result
	}

	companion object {
		@JvmStatic
		fun fromBundle(bundle: Bundle) : PersonalActivityArgs {
			bundle.setClassLoader(PersonalActivityArgs::class.java.getClassLoader())
			val __arg1 : String?
			if (bundle.containsKey("arg1")) {
				__arg1 = bundle.getString("arg1")
			} else {
				throw IllegalArgumentException("Required argument \"arg1\" is missing and does not have an android:defaultValue")
			}
			return PersonalActivityArgs(__arg1)
		}
	}
}
