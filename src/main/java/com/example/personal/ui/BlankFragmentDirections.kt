/*
 * Builds the navigation action from the blank fragment to the personal activity and carries an
 * optional "arg1" string in its arguments Bundle.
 */
package com.example.personal.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.example.personal.R

class BlankFragmentDirections private constructor() {
	/**
	 * This class is private, so callers can get it only through
	 * actionFragmentBlankToPersonalActivity, and each read of arguments builds a new Bundle.
	 */
	private data class ActionFragmentBlankToPersonalActivity(
		val arg1 : String?
	) : NavDirections {
		override val actionId: Int get() = R.id.action_fragment_blank_to_personalActivity

		override val arguments: Bundle get() {
			val result = Bundle()
			result.putString("arg1", this.arg1)
			return result
		}
	}

	companion object {
		fun actionFragmentBlankToPersonalActivity(arg1: String?): NavDirections =
				ActionFragmentBlankToPersonalActivity(arg1)
	}
}
