/*
 * Start-up screen that chooses between a login form, a profile form or a login with the stored
 * user. onCreate shows LoginFragment when no username or password is stored or the "profile" extra
 * is "Switch_profile", and opens HomeActivity with error 1 when offline. Unless the extra asks for
 * a profile switch, it then calls initialize. login sends the XApi request through RxJava and
 * checks the reply in map on an IO thread. On the main thread it then passes the UserInfo to
 * LoginResultHandler or shows one of three dialogs whose buttons can call login again.
 */
package com.brabetor.ltq.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import b8.LoginFragment
import b8.ProfileFragment
import com.dbqltq2.ltq.R
import com.brabetor.api.XApi
import com.brabetor.core.common.AppUtils
import com.brabetor.core.common.ProfileStore
import com.brabetor.core.common.Storage
import com.brabetor.core.data.Profile
import com.brabetor.core.data.UserInfo
import com.dbqltq2.ltq.databinding.ActivitySplashBinding
import h8.LoginError
import h8.UserType
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import r7.BaseActivity
import x7.MessageDialog

class SplashActivity : BaseActivity() {
    private lateinit var binding: ActivitySplashBinding
    /**
     * Holds the running login request so a retry or onDestroy can dispose it before it delivers a
     * result.
     */
    private var loginDisposable: Disposable? = null

    private fun showExpiredDialog(userType: UserType) {
        MessageDialog.Builder(supportFragmentManager)
            .message("Your account is expired. Please try again if your renewed already")
            .title("Info")
            .addButton("Try Again") { d: DialogInterface?, _ ->
                d?.dismiss()
                login()
            }.addButton("Login Again", ExpiredLoginListener(userType, this))
            .setNegativeButton("Exit") { d: DialogInterface?, _ ->
                d?.dismiss()
                finish()

            }
            .cancelable(false)
            .show()
    }

    /**
     * Clearing the task leaves HomeActivity as the only screen, and the error extra is -1 unless a
     * caller passes a code, as onCreate does with 1 when offline.
     */
    fun openHomeWithError(error: Int = -1) {
        val intent = Intent(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("error", error)
        startActivity(intent)
        finish()
    }

    /**
     * Each default argument calls loadUserInfo separately, so a bare login() reads the stored user
     * at call time; this is how the Try Again buttons retry with whatever is stored then.
     */
    fun login(
        userType: UserType = UserType.IS_OLD,
        name: String = loadUserInfo().name,
        userName: String = loadUserInfo().username,
        password: String = loadUserInfo().password,
        portalUrl: String = loadUserInfo().portalUrl
    ) {
        if (userName.isEmpty()) {
            showLoginForm()
        } else {
            // Disposing the previous request first means only the latest login reaches the result
            // handler or the dialogs.
            loginDisposable?.dispose()
            val resultHandler = LoginResultHandler(userType, this)
            loginDisposable = XApi(portalUrl, userName, password).loginRequest()
                .map {
                    // A missing userInfo or an auth of 0 becomes LoginError.Invalid, and any
                    // status other than "Active" becomes LoginError.Expired; throwing inside map
                    // routes the error to the subscriber's error callback.
                    val info = it.userInfo ?: throw LoginError.Invalid
                    if (info.auth == 0) {
                        throw LoginError.Invalid
                    } else if (info.status != "Active") {
                        throw LoginError.Expired
                    } else {
                        // IS_NEW stores the credentials as a new Profile and selects it, while
                        // other user types store the returned user info with the passed name and
                        // portal URL.
                        if (userType == UserType.IS_NEW) {
                            val profile = Profile(name, userName, password, portalUrl)
                            Storage.saveProfile(profile)
                            ProfileStore.select(profile.key)
                        } else {
                            info.name = name
                            info.portalUrl = portalUrl
                            Storage.saveUserInfo(info)
                            // A null serverInfo throws here, and since that is not a LoginError,
                            // the error callback shows the connection error dialog.
                            Storage.saveServerInfo(it.serverInfo!!)
                            if (ProfileStore.currentKey().isEmpty()) {
                                // Select the stored profile that matches this login
                                lifecycleScope.launch(Dispatchers.Main) {
                                    try {
                                        // With no profile selected yet, this listener selects
                                        // every stored profile whose userName and portalUrl match
                                        // this login, each time the profile results change.
                                        Storage.loadProfiles().addChangeListener { results, _ ->
                                            results.freeze().forEach { p ->
                                                if (p.userName == info.username && p.portalUrl == info.portalUrl) {
                                                    ProfileStore.select(p.key)
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                    info
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    resultHandler.invoke(it)
                }, { throwable ->
                    throwable.printStackTrace()
                    when (throwable) {
                        is LoginError.Invalid -> showInvalidLoginDialog(userType)
                        is LoginError.Expired -> showExpiredDialog(userType)
                        else -> showConnectionErrorDialog(userType)
                    }
                })
        }
    }

    private fun showInvalidLoginDialog(userType: UserType) {
        MessageDialog.Builder(supportFragmentManager)
            .message("Invalid login details. Please try again with correct login details")
            .title("Info")
            .addButton("Try Again") { d: DialogInterface?, _ ->
                d?.dismiss()
                login()
            }.addButton("Login Again", InvalidLoginListener(userType, this))
            .setNegativeButton("Exit") { d: DialogInterface?, _ ->
                d?.dismiss()
                finish()

            }
            .cancelable(false)
            .show()
    }

    private fun showConnectionErrorDialog(userType: UserType) {
        MessageDialog.Builder(supportFragmentManager)
            .message("Couldn't connect to server. Please try again")
            .title("Info")
            .addButton("Try Again", ConnectionRetryListener(userType, this))
            .setNegativeButton("Exit") { d: DialogInterface?, _ ->
                d?.dismiss()
                finish()

            }
            .cancelable(false)
            .show()
    }

    private fun showLoginForm() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, LoginFragment())
            .commit()
        binding.loginLayout.visibility = View.GONE
    }

    private fun showProfileFragment(
        name: String,
        userName: String,
        password: String,
        portalUrl: String
    ) {
        binding.loginLayout.visibility = View.GONE
        val fragment = ProfileFragment()
        val data = Bundle()
        data.putString("name", name)
        data.putString("userName", userName)
        data.putString("password", password)
        data.putString("portalUrl", portalUrl)
        fragment.arguments = data
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commit()
    }

    private fun loadUserInfo(): UserInfo {
        return Storage.loadUserInfo()
    }

    private fun initialize() {
        val info = loadUserInfo()
        // Logs in at once when no username is stored, in which case login falls back to the form,
        // or when a profile is already selected; otherwise it shows a profile form built from the
        // stored user.
        if (info.username.isEmpty() || ProfileStore.currentKey().isNotEmpty()) {
            login()
        } else {
            showProfileFragment(info.name, info.username, info.password, info.portalUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.versionText.text = "Version 3.0.016 (1689797016) "

        val profile = intent.getStringExtra("profile")
        // A missing username or password, or a profile switch request, shows the login form first.
        if (loadUserInfo().username.isEmpty() || loadUserInfo().password.isEmpty() || "Switch_profile" == profile) {
            showLoginForm()
        } else {
            // When offline, HomeActivity is started with error 1, and execution still goes on to
            // the initialize call below.
            if (!AppUtils.isOnline(this)) {
                // no internet show home with some error message
                openHomeWithError(1)
            }
        }
        // On a profile switch only the login form is shown; otherwise initialize may replace the
        // form or start a login.
        if ("Switch_profile" != profile) {
            initialize()
        }
    }

    override fun onDestroy() {
        // Disposing here keeps a pending login from delivering results to the destroyed activity.
        loginDisposable?.dispose()
        super.onDestroy()
    }
}
