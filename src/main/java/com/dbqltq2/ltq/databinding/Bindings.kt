/*
 * Hand-written view bindings that look up the login and splash screens' views once, right after
 * inflation. Each lookup uses !!, so a layout lacking one of these ids fails at construction
 * rather than later.
 */
package com.dbqltq2.ltq.databinding

import android.view.*
import android.widget.*
import com.dbqltq2.ltq.R

class ActivityLoginBinding(val root: View) {
    val serverSpinner = root.findViewById<Spinner>(R.id.serverSpinner)!!
    val versionText = root.findViewById<TextView>(R.id.versionText)!!
    val registerButton = root.findViewById<Button>(R.id.registerButton)!!
    val usernameInput = root.findViewById<EditText>(R.id.usernameInput)!!
    val passwordInput = root.findViewById<EditText>(R.id.passwordInput)!!
    val rememberCheckBox = root.findViewById<CheckBox>(R.id.rememberCheckBox)!!
    val loginButton = root.findViewById<Button>(R.id.loginButton)!!

    companion object {
        /**
         * Inflated with no parent, so the caller must attach root itself, typically with
         * setContentView.
         */
        fun inflate(inflater: LayoutInflater) = ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null))
    }
}

class ActivitySplashBinding(val root: View) {
    val loginLayout = root.findViewById<View>(R.id.loginLayout)!!
    val versionText = root.findViewById<TextView>(R.id.versionText)!!

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null))
    }
}
