package com.app.quanya.config

/**
 * SharedPreferences keys. PreferenceDelegate uses each key as the preference file name as well.
 */
object PreferenceKeys {
    val x5LoadedKey = "x5_loaded"
    val hasTipsKey = "has_tips"
    val userIdKey = "user_id"
    val userPhoneKey = "user_phone"
    val tokenKey = "token"
    val photoUrlKey = "photo_url"
    val sexKey = "sex"
    val userNameKey = "user_name"
}
