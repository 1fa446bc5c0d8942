/*
 * Callbacks SplashActivity uses for login outcomes. A result sends the user home, an invalid or
 * expired login leads back to the login screen, and a retry runs login again for the same user
 * type.
 */
package com.brabetor.ltq.activity

import android.content.DialogInterface
import android.content.Intent
import com.brabetor.core.data.UserInfo
import h8.UserType

class LoginResultHandler(userType: UserType, val activity: SplashActivity) : ((UserInfo) -> Unit) {
    override fun invoke(info: UserInfo) = activity.openHomeWithError()
}

class InvalidLoginListener(userType: UserType, val activity: SplashActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        activity.finish()
    }
}

/**
 * Expired logins take exactly the same action as invalid ones.
 */
typealias ExpiredLoginListener = InvalidLoginListener

class ConnectionRetryListener(val userType: UserType, val activity: SplashActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        activity.login(userType)
    }
}
