/*
 * Tests that drive the login, splash, profile and home screens end to end against a local HTTP
 * server acting as the portal. Each test seeds preferences through Storage and ProfileStore and
 * then starts an activity. Results of background requests reach the main thread only after it
 * runs, so the tests poll while idling the main looper.
 */
package com.brabetor.ltq

import android.app.*
import android.app.AlertDialog.*
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.category.ui.*
import b8.LoginFragment
import com.brabetor.core.common.*
import com.brabetor.core.data.*
import com.brabetor.ltq.activity.*
import com.dbqltq2.ltq.R
import com.sun.net.httpserver.HttpServer
import h8.LoginManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import t7.CategoryHolder
import java.net.InetSocketAddress

/**
 * Portal answer for an active account with server URL x; later assertions compare stored values
 * with these fields.
 */
const val ACTIVE = """{"user_info":{"username":"ann","password":"pw","auth":1,"status":"Active"},"server_info":{"url":"x"}}"""

/**
 * Local HTTP server on a free port that answers every path with the same body and counts requests.
 */
class Portal(answer: String) : AutoCloseable {
    /**
     * Volatile because the server thread increments it while the test thread reads it.
     */
    @Volatile var requests = 0
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        createContext("/") {
            requests++
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> out.write(answer.toByteArray()) }
        }
        start()
    }
    val url = "http://localhost:${server.address.port}"

    override fun close() = server.stop(0)
}

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A port whose server has already stopped, so connections are refused and logins fail as
     * unreachable.
     */
    private val nobody = Portal("").use { it.url }

    /**
     * Polls up to 500 rounds of 10 ms, about five seconds, idling the main looper between checks
     * so posted callbacks run. Fails the test if the condition never holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        fail()
    }

    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)!!

    private fun Activity.next() = shadowOf(this).nextStartedActivity.component!!.className.substringAfterLast('.')

    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * A null portalUrl leaves no stored user. profile sets the selected key, and extra becomes the
     * profile intent extra.
     */
    private fun splash(portalUrl: String?, profile: String = "selected", extra: String = ""): SplashActivity {
        portalUrl?.let { Storage.saveUserInfo(UserInfo("Home", "ann", "pw", it)) }
        ProfileStore.select(profile)
        return start(SplashActivity::class.java, Intent().putExtra("profile", extra))
    }

    private fun dialog(message: String): AlertDialog {
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Checks only the start of the message, so dialog text may go on beyond what the test
        // expects.
        return ShadowAlertDialog.getLatestAlertDialog().also { assertTrue(shadowOf(it).message.startsWith(message)) }
    }

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun Activity.login(username: String, password: String) {
        view<EditText>(R.id.usernameInput).setText(username)
        view<EditText>(R.id.passwordInput).setText(password)
        view<View>(R.id.loginButton).performClick()
    }

    @Test
    fun loginChecksThenStoresTheUserOnThePickedServerAndStartsSplash() {
        val credentials = LoginManager(app).apply { saveCredentials("ann" to "pw") }
        val activity = start(LoginActivity::class.java)
        assertEquals("pw", activity.view<EditText>(R.id.passwordInput).text.toString())
        activity.login("", "pw")
        assertEquals("Please enter username", activity.view<EditText>(R.id.usernameInput).error)
        activity.login("bob", "")
        assertEquals("Please enter password", activity.view<EditText>(R.id.passwordInput).error)
        assertEquals("", Storage.loadUserInfo().username)
        activity.view<Spinner>(R.id.serverSpinner).setSelection(1)
        ShadowLooper.idleMainLooper()
        activity.login("bob", "pw2")
        assertEquals(UserInfo("bob", "bob", "pw2", "http://localhost:8081"), Storage.loadUserInfo())
        assertEquals("bob" to "pw2", credentials.loadCredentials())
        assertEquals("SplashActivity", activity.next())
        // With remember unchecked, a login overwrites the saved credentials with empty strings
        // instead of removing them.
        activity.view<CheckBox>(R.id.rememberCheckBox).isChecked = false
        activity.login("bob", "pw2")
        assertEquals("" to "", credentials.loadCredentials())
    }

    @Test
    fun activeLoginStoresUserAndServerAndSelectsTheMatchingProfile() = Portal(ACTIVE).use {
        val match = Profile("Home", "ann", "pw", it.url)
        Storage.saveProfile(match)
        Storage.saveProfile(Profile("Other", "bob", "pw", it.url))
        // With no profile selected, the active login must select the saved profile whose fields
        // equal the stored user's, not the other one.
        splash(it.url, profile = "").login()
        waitFor { ProfileStore.currentKey() == match.key }
        assertEquals(UserInfo("Home", "ann", "pw", it.url), Storage.loadUserInfo())
        assertEquals("x", Storage.get("serverUrl"))
    }

    @Test
    fun failedLoginsShowTheirDialogsWhoseButtonsWork() {
        // Both auth 0 and a body without user_info count as an invalid login.
        for (answer in listOf("""{"user_info":{"auth":0}}""", "{}")) Portal(answer).use {
            val activity = splash(it.url)
            dialog("Invalid login").click(BUTTON_NEUTRAL)
            assertEquals("LoginActivity", activity.next())
        }
        // Only the status text differs from the active answer.
        Portal(ACTIVE.replace("Active", "Expired")).use {
            splash(it.url)
            dialog("Your account is expired")
        }
        val activity = splash(nobody)
        // Retry after the first connect failure shows the same dialog again; the negative button
        // then finishes the activity.
        dialog("Couldn't connect").click(BUTTON_POSITIVE)
        dialog("Couldn't connect").click(BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun noStoredUserOrSwitchProfileShowsTheLoginForm() = Portal(ACTIVE).use {
        // No stored user with no selected profile, and a stored user with the switch extra, must
        // both show the login fragment.
        for (activity in listOf(splash(null, profile = ""), splash(it.url, extra = "Switch_profile"))) {
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content) is LoginFragment)
            activity.view<View>(R.id.loginButton).performClick()
            assertEquals("LoginActivity", activity.next())
        }
        // Gives any stray request time to reach the server before asserting that none was made.
        Thread.sleep(300)
        assertEquals(0, it.requests)
    }

    @Test
    fun offlineStartWithStoredUserOpensHomeWithError1() {
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Offline with a stored user, splash opens home with error 1 instead of requesting.
        val home = shadowOf(splash(nobody)).peekNextStartedActivity()
        assertEquals(1, home.getIntExtra("error", -1))
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
    }

    @Test
    fun firstLoginNamesTheProfileThenOpensHome() = Portal(ACTIVE).use {
        // With no profile selected, an active login first shows the profile naming form, prefilled
        // with the stored name.
        val activity = splash(it.url, profile = "")
        val name = activity.view<EditText>(R.id.profileNameInput)
        assertEquals("Home", name.text.toString())
        name.setText("Den")
        activity.view<View>(R.id.saveProfileButton).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("HomeActivity", activity.next())
        // Exactly one profile is saved, under the new name and with the key that is now selected.
        assertEquals(listOf(Profile("Den", "ann", "pw", it.url, ProfileStore.currentKey())), Storage.loadProfiles().freeze())
    }

    @Test
    fun homeListsThePortalCategoriesShowsError1AndSwitchesProfile() =
        Portal("""[{"category_name":"News"},{"category_name":"Sports"}]""").use {
            Storage.saveUserInfo(UserInfo("Home", "ann", "pw", it.url))
            val activity = start(HomeActivity::class.java, Intent().putExtra("error", 1))
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
            val list = activity.supportFragmentManager.findFragmentById(android.R.id.content)!!.view as RecyclerView
            // Two rows appear only after the request result has been delivered and laid out.
            waitFor { list.childCount == 2 }
            assertEquals("Sports", list.getChildAt(1).findViewById<TextView>(R.id.categoryName)!!.text.toString())
            shadowOf(activity).clickMenuItem(0)
            assertEquals("Switch_profile", shadowOf(activity).peekNextStartedActivity().getStringExtra("profile"))
            assertEquals("SplashActivity", activity.next())
        }

    @Test
    fun binderShowsTheLockOnlyForLockedCategoriesAndConsumesLongPress() {
        val binder = CategoryBinder(CategoryFragment())
        val holder = CategoryHolder.inflate(FrameLayout(app))
        binder(holder, 0, Category("News", locked = true))
        // Locked rows show the lock drawable and make the icon visible. Unlocked rows hide it but
        // keep its space, since INVISIBLE differs from GONE.
        assertEquals(R.drawable.ic_lock_black_24dp, shadowOf(holder.lockIcon.drawable).createdFromResId)
        assertEquals(View.VISIBLE, holder.lockIcon.visibility)
        binder(holder, 1, Category("Sports"))
        assertEquals(View.INVISIBLE, holder.lockIcon.visibility)
        // performLongClick returns true only when a listener consumed the press.
        assertTrue(holder.itemView.performLongClick())
    }
}
