package com.quaveza.iconsole4th.activity.retrainer.profile

import com.quaveza.iconsole4th.activity.BaseActivity

/**
 * The description typed for the edited profile: kept in the profile and shown on its button.
 */
class DescriptionInputCallback(private val activity: EGravityProfileEditActivity) :
    BaseActivity.OnTextInputListener {
    override fun onTextInput(text: String?) {
        activity.mProflie?.description = text
        activity.binding.btnInputDescription.text = text
    }
}
