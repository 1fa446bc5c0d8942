/*
 * Login-related helpers: user type and login error markers, a separate preferences file for
 * remembered credentials, visibility shortcuts and an OK-only info dialog. ConfigStore reads the
 * server list from a raw JSON resource. load fills it once, and currentConfig returns null until
 * then.
 */
package h8

import android.app.AlertDialog
import android.content.Context
import android.view.View
import com.brabetor.api.model.DnsServer
import com.dbqltq2.ltq.R
import org.json.JSONObject

enum class UserType { IS_OLD, IS_NEW }

sealed class LoginError : Throwable() {
    object Invalid : LoginError()
    object Expired : LoginError()
}

class LoginManager(context: Context) {
    private val prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE)

    fun saveCredentials(credentials: Pair<String, String>) =
        prefs.edit().putString("username", credentials.first).putString("password", credentials.second).apply()

    /**
     * Returns null only when no username was ever saved. A saved username with no password gives
     * an empty password.
     */
    fun loadCredentials() = prefs.getString("username", null)?.let { it to prefs.getString("password", "")!! }
}

object ViewUtils {
    fun showView(view: View) = view.setVisibility(View.VISIBLE)

    fun hideView(view: View) = view.setVisibility(View.INVISIBLE)

    fun collapseView(view: View) = view.setVisibility(View.GONE)

    fun infoDialog(context: Context, title: String, message: String, iconRes: Int): AlertDialog =
        AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(iconRes)
            .setPositiveButton("OK", null).create()
}

class Config(val dnsServers: List<DnsServer>?)

object ConfigStore {
    private var config: Config? = null

    fun load(context: Context) {
        val text = context.resources.openRawResource(R.raw.config).reader().use { it.readText() }
        // A missing dnsServers array leaves the list null, while an entry missing name or
        // portalUrl makes load throw.
        config = Config(JSONObject(text).optJSONArray("dnsServers")?.let { (0 until it.length()).map(it::getJSONObject) }
            ?.map { DnsServer(it.getString("name"), it.getString("portalUrl")) })
    }

    fun currentConfig() = config
}
