/*
 * Plain value types for a selectable portal server and for the parsed login answer, whose parts
 * may be null.
 */
package com.brabetor.api.model

import com.brabetor.core.data.UserInfo

data class DnsServer(val name: String, val portalUrl: String)

data class ServerInfo(val url: String)

data class LoginResponse(val userInfo: UserInfo?, val serverInfo: ServerInfo?)
