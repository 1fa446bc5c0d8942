/*
 * Keeps the signed-in user, the server URL, saved profiles and the chosen profile key in one
 * SharedPreferences file, along with two small helpers. Storage.init must run before any other
 * Storage or ProfileStore call, because both read the lateinit prefs. Profiles are stored as a
 * JSON array of five-string arrays, in the field order of Profile.
 */
package com.brabetor.core.common

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import com.brabetor.api.model.ServerInfo
import com.brabetor.core.data.Profile
import com.brabetor.core.data.UserInfo
import org.json.JSONArray

object AppUtils {
    /**
     * Both an empty string and the literal text "null" count as no registration URL.
     */
    fun isRegisterEnabled(url: String) = url.isNotEmpty() && url != "null"

    @Suppress("DEPRECATION")
    fun isOnline(context: Context) =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

object Storage {
    internal lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("storage", Context.MODE_PRIVATE)
    }

    /**
     * An absent key reads as an empty string, so the loaders never return null fields.
     */
    internal fun get(key: String) = prefs.getString(key, "")!!

    fun saveUserInfo(info: UserInfo) = prefs.edit().putString("name", info.name).putString("username", info.username)
        .putString("password", info.password).putString("portalUrl", info.portalUrl).apply()

    fun loadUserInfo() = UserInfo(get("name"), get("username"), get("password"), get("portalUrl"))

    fun saveServerInfo(info: ServerInfo) = prefs.edit().putString("serverUrl", info.url).apply()

    private fun profiles() = JSONArray(prefs.getString("profiles", "[]"))

    /**
     * Appends without checking for duplicates, so every call adds a new entry, even for a key
     * already stored.
     */
    fun saveProfile(p: Profile) = prefs.edit().putString("profiles",
        profiles().put(JSONArray(listOf(p.name, p.userName, p.password, p.portalUrl, p.key))).toString()).apply()

    fun loadProfiles() = ProfileResults(profiles().let { list -> (0 until list.length()).map(list::getJSONArray) }
        .map { Profile(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4)) })
}

/** The stored profiles, shaped as SplashActivity reads them; a listener gets them at once. */
class ProfileResults(private val profiles: List<Profile>) {
    fun addChangeListener(listener: (ProfileResults, Any?) -> Unit) = listener(this, null)

    fun freeze() = profiles
}

object ProfileStore {
    fun select(key: String) = Storage.prefs.edit().putString("profile", key).apply()

    fun currentKey() = Storage.get("profile")
}
