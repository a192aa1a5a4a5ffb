package com.quaveza.iconsole4th.activity.retrainer.profile

import android.widget.Toast
import com.google.gson.JsonElement
import com.quaveza.iconsole4th.interfaces.BSCallback

/**
 * The cloud's answer to saving the edited profile: saved, the editor closes; refused, it says why
 * and lets the user try again.
 */
class ProfileSaveCallback(private val activity: EGravityProfileEditActivity) : BSCallback() {
    override fun onSuccess(jsonElement: JsonElement?) {
        activity.cloudWorking = false
        activity.finish()
    }

    override fun onError(error: String?) {
        activity.cloudWorking = false
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }
}
