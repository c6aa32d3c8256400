/*
 * Delegates a property to one SharedPreferences entry, so every read and write goes straight to
 * storage; name is both the preferences file and the key. The type of default chooses the getter,
 * and the written value's type chooses the putter. Types other than Long, Int, String, Float or
 * Boolean throw IllegalArgumentException.
 */
package com.app.quanya.support

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Des:凡装饰过的均时实时保存
 */
class PreferenceDelegate<T>(val context: Context,
                                  val name: String,
                                  val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * The preferences are opened on first access, not at construction.
     */
    val sp: SharedPreferences by lazy { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return when (default) {
            is Long -> sp.getLong(name, default)
            is Int -> sp.getInt(name, default)
            is String -> sp.getString(name, default)
            is Float -> sp.getFloat(name, default)
            is Boolean -> sp.getBoolean(name, default)
            else -> throw IllegalArgumentException("不支持的类型")
        } as T
    }

    /**
     * apply updates memory immediately and writes to disk in the background.
     */
    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(sp.edit()) {
            when (value) {
                is Long -> putLong(name, value)
                is Int -> putInt(name, value)
                is String -> putString(name, value)
                is Float -> putFloat(name, value)
                is Boolean -> putBoolean(name, value)
                else -> throw IllegalArgumentException("不支持的类型")
            }
        }.apply()
    }
}
