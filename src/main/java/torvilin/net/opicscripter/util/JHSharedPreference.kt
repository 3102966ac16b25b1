/*
 * Keeps app settings in one private SharedPreferences file and exposes them as properties. Each
 * property pairs a typed get helper with a matching set helper. Every call looks the file up again
 * through JHApplication.context, so no handle is cached here. Values are read with a fixed default
 * when the key is missing, and writes go through apply(). The current user is stored as Gson JSON
 * text and parsed again on each read.
 */
package torvilin.net.opicscripter.util

import android.content.Context
import com.google.gson.Gson
import torvilin.net.opicscripter.application.JHApplication
import torvilin.net.opicscripter.firebase.model.UserInfoVo

object JHSharedPreference {
    private const val DEFAULT_PREFERENCE_NAME = "bikemeter"

    private const val KEY_IS_FIRST_START = "first_start"
    private const val KEY_LOGIN_TOKEN = "login_token"
    private const val KEY_CURRENT_USER = "current_user"
    private const val KEY_NOTIFY_CHECK = "notifyCheck"
    private const val KEY_SHOW_HELP = "show_help"
    private const val KEY_INSERT_PROBLEM = "insert_problem"
    private const val MAP_SEARCH_DATE = "search_date"

    private const val TOTAL_DISTANCE = "total_distance"
    private const val TOTAL_TIME = "total_time"

    private fun getFloat(name: String, key: String, defaultValue: Float): Float {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        return pref.getFloat(key, defaultValue)
    }

    private fun setFloat(name: String, key: String, value: Float) {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value, but a crash soon after may lose it.
        val editor = pref.edit()
        editor.putFloat(key, value)
        editor.apply()
    }

    private fun getLong(name: String, key: String, defaultValue: Long): Long {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        return pref.getLong(key, defaultValue)
    }

    private fun setLong(name: String, key: String, value: Long) {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    /**
     * The result is nullable because the Android getString is declared that way; the properties
     * below turn null into an empty string.
     */
    private fun getString(name: String, key: String, defaultValue: String): String? {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        return pref.getString(key, defaultValue)
    }

    private fun setString(name: String, key: String, value: String) {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString(key, value)
        editor.apply()
    }

    private fun getInt(name: String, key: String, defaultValue: Int): Int {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        return pref.getInt(key, defaultValue)
    }

    private fun setInt(name: String, key: String, value: Int) {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    private fun getBoolean(name: String, key: String, defaultValue: Boolean): Boolean {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        return pref.getBoolean(key, defaultValue)
    }

    private fun setBoolean(name: String, key: String, value: Boolean) {
        val pref = JHApplication.context.getSharedPreferences(name, Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    //------------------- property-----------------------
    var isFirstStart: Boolean
        get() = getBoolean(DEFAULT_PREFERENCE_NAME, KEY_IS_FIRST_START, true)
        set(isFirst) = setBoolean(DEFAULT_PREFERENCE_NAME, KEY_IS_FIRST_START, isFirst)

    /**
     * Reads "" until a token has been stored.
     */
    var token: String
        get() = getString(DEFAULT_PREFERENCE_NAME, KEY_LOGIN_TOKEN, "") ?: ""
        set(token) = setString(DEFAULT_PREFERENCE_NAME, KEY_LOGIN_TOKEN, token)

    var currentUser: UserInfoVo?
        get() {
            // A missing or cleared entry comes back as an empty string, which Gson parses to null,
            // so the getter returns null instead of throwing.
            val data = getString(DEFAULT_PREFERENCE_NAME, KEY_CURRENT_USER, "")
            return Gson().fromJson(data, UserInfoVo::class.java)
        }
        set(user) {
            // Null is stored as an empty string rather than by removing the key, and the getter
            // reads that back as null.
            if(user != null) {
                // The whole UserInfoVo is serialized to JSON text with a new Gson instance on
                // every write.
                val data = Gson().toJson(user)
                setString(DEFAULT_PREFERENCE_NAME, KEY_CURRENT_USER, data)
            }else {
                setString(DEFAULT_PREFERENCE_NAME, KEY_CURRENT_USER, "")
            }
        }


    /**
     * Reads false until something stores true.
     */
    var showHelp: Boolean
        get() = getBoolean(DEFAULT_PREFERENCE_NAME, KEY_SHOW_HELP, false)
        set(show) = setBoolean(DEFAULT_PREFERENCE_NAME,KEY_SHOW_HELP, show)

    /**
     * Reads 0 when unset; the setter only overwrites, so the caller must read, add and write back
     * to count.
     */
    var insertProblemCount: Int
        get() = getInt(DEFAULT_PREFERENCE_NAME, KEY_INSERT_PROBLEM, 0)
        set(count) = setInt(DEFAULT_PREFERENCE_NAME, KEY_INSERT_PROBLEM, count)

    /**
     * Stored as plain text, and reads "" when unset.
     */
    var notify: String
        get() = getString(DEFAULT_PREFERENCE_NAME, KEY_NOTIFY_CHECK, "") ?: ""
        set(notify) = setString(DEFAULT_PREFERENCE_NAME, KEY_NOTIFY_CHECK, notify)
}
