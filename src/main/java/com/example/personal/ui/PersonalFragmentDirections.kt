/*
 * Builds NavDirections for the two navigation actions that leave the personal fragment. The
 * private constructor leaves the companion factories as the only entry points. Each action object
 * packs its arg1 into a fresh Bundle under the key "arg1" whenever arguments is read.
 */
package com.example.personal.ui

import android.os.Bundle
import androidx.navigation.NavDirections
import com.example.personal.R

class PersonalFragmentDirections private constructor() {
  companion object {
    fun actionPersonalToPersonalActivity(arg1: String?): NavDirections =
        ActionPersonalToPersonalActivity(arg1)

    /**
     * When no argument is passed, arg1 defaults to the literal "arg1". The first factory instead
     * accepts null and stores it as it is.
     */
    fun actionFragmentPersonalToBlankFragment(arg1: String = "arg1"): NavDirections =
        ActionFragmentPersonalToBlankFragment(arg1)
  }

  private data class ActionPersonalToPersonalActivity(
    val arg1: String?
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_personal_to_personalActivity

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("arg1", this.arg1)
        return result
      }
  }

  private data class ActionFragmentPersonalToBlankFragment(
    val arg1: String = "arg1"
  ) : NavDirections {
    override val actionId: Int
      get() = R.id.action_fragment_personal_to_blankFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("arg1", this.arg1)
        return result
      }
  }
}
