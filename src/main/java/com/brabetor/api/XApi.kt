/*
 * Talks to a portal's player_api.php endpoint with the user's credentials. Each call returns a
 * lazy Single that does a blocking GET only when subscribed, and callers choose the thread with
 * subscribeOn. Both requests share get, which URL-encodes the username and password and then
 * appends the action query.
 */
package com.brabetor.api

import com.brabetor.api.model.LoginResponse
import com.brabetor.api.model.ServerInfo
import com.brabetor.core.data.Category
import com.brabetor.core.data.UserInfo
import io.reactivex.rxjava3.core.Single
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

class XApi(private val portalUrl: String, private val userName: String, private val password: String) {
    fun loginRequest(): Single<LoginResponse> = Single.fromCallable {
        val json = JSONObject(get(""))
        // A missing user_info or server_info object becomes a null field rather than an error, and
        // absent keys inside them read as empty or zero.
        LoginResponse(json.optJSONObject("user_info")?.let {
            UserInfo(
                username = it.optString("username"), password = it.optString("password"),
                auth = it.optInt("auth"), status = it.optString("status")
            )
        }, json.optJSONObject("server_info")?.let { ServerInfo(it.optString("url")) })
    }

    fun categoriesRequest(): Single<List<Category>> = Single.fromCallable {
        // A non-array body, or an entry without category_name, throws, and the Single delivers
        // that as an error.
        JSONArray(get("&action=get_live_categories")).let { list ->
            (0 until list.length()).map { Category(list.getJSONObject(it).getString("category_name")) }
        }
    }

    private fun get(action: String) = URL("$portalUrl/player_api.php?username=${encode(userName)}&password=${encode(password)}$action")
        .readText()

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
}
