/*
 * Plain data types for the stored user, a saved profile and a list category.
 */
package com.brabetor.core.data

import java.util.UUID

data class UserInfo(
    var name: String = "", var username: String = "", var password: String = "", var portalUrl: String = "",
    var auth: Int = 0, var status: String = ""
)

/**
 * A fresh random key is made whenever none is passed, so equal fields alone don't make two
 * profiles equal.
 */
data class Profile(
    val name: String, val userName: String, val password: String, val portalUrl: String,
    val key: String = UUID.randomUUID().toString()
)

data class Category(val categoryName: String, val locked: Boolean = false)
