/*
 * Implements the TV settings, client key and router credentials stores over one SharedPreferences.
 * It also keeps values only the app uses: the router host, the wake target and the pinned apps.
 * Each value has its own key, and credentials and pinned apps are stored as JSON strings. Writes
 * use apply, so a read right after a write already sees the new value, while the disk write
 * follows later.
 */
package com.galtelio.smarthome.app

import android.content.SharedPreferences
import com.galtelio.smarthome.core.ClientKeyStore
import com.galtelio.smarthome.core.FritzCredentials
import com.galtelio.smarthome.core.FritzCredentialsStore
import com.galtelio.smarthome.core.LaunchPoint
import com.galtelio.smarthome.core.TvSettings
import com.galtelio.smarthome.core.TvSettingsStore
import com.galtelio.smarthome.core.WakeOnLan
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the TV settings, the TV's client keys, the FRITZ!Box credentials and the pinned apps in
 * the app's SharedPreferences, so they survive a restart.
 */
class PreferencesStore(private val prefs: SharedPreferences) :
    TvSettingsStore, ClientKeyStore, FritzCredentialsStore {

    /**
     * A missing key falls back to the TvSettings defaults, so a first start still yields whatever
     * host those defaults hold.
     */
    override fun loadSettings() = TvSettings(
        host = prefs.getString("tv_host", null) ?: TvSettings.DEFAULT_HOST,
        mac = prefs.getString("tv_mac", null) ?: TvSettings.DEFAULT_MAC,
    )

    override fun saveSettings(settings: TvSettings) {
        prefs.edit().putString("tv_host", settings.host).putString("tv_mac", settings.mac).apply()
    }

    /**
     * Each TV's key lives under its own key, "client_key_" followed by tvId.
     */
    override fun loadKey(tvId: String): String? = prefs.getString("client_key_$tvId", null)

    override fun saveKey(tvId: String, key: String) {
        prefs.edit().putString("client_key_$tvId", key).apply()
    }

    override fun clearKey(tvId: String) {
        prefs.edit().remove("client_key_$tvId").apply()
    }

    /**
     * A stored object missing any of the four fields makes getString or getInt throw
     * JSONException.
     */
    override fun loadCredentials(): FritzCredentials? =
        prefs.getString("fritz_credentials", null)?.let(::JSONObject)?.let {
            FritzCredentials(it.getString("host"), it.getInt("port"), it.getString("username"), it.getString("password"))
        }

    override fun saveCredentials(credentials: FritzCredentials) {
        val json = JSONObject().put("host", credentials.host).put("port", credentials.port)
            .put("username", credentials.username).put("password", credentials.password)
        // Also writes fritz_host, so the settings dialog shows the host of imported credentials.
        prefs.edit().putString("fritz_credentials", json.toString()).putString("fritz_host", credentials.host).apply()
    }

    /**
     * Leaves fritz_host in place, so the router host survives removed credentials.
     */
    override fun clearCredentials() {
        prefs.edit().remove("fritz_credentials").apply()
    }

    /**
     * Unset reads as the empty string.
     */
    var fritzHost: String
        get() = prefs.getString("fritz_host", null).orEmpty()
        set(value) = prefs.edit().putString("fritz_host", value).apply()

    /** Where Wake-on-LAN packets go; the defaults are the LAN broadcast and the standard port. */
    val wakeAddress get() = prefs.getString("wake_address", null) ?: WakeOnLan.DEFAULT_BROADCAST_ADDRESS
    /**
     * Unset falls back to the WakeOnLan default port.
     */
    val wakePort get() = prefs.getInt("wake_port", WakeOnLan.DEFAULT_PORT)

    var pinnedApps: List<LaunchPoint>
        get() {
            // A missing value parses as an empty array, giving an empty list.
            val array = JSONArray(prefs.getString("pinned_apps", "[]"))
            return List(array.length()) {
                array.getJSONObject(it).let { app -> LaunchPoint(app.getString("id"), app.getString("title")) }
            }
        }
        set(apps) {
            // The JSON array keeps the list's order, so the buttons come back in the order they
            // were saved.
            val array = JSONArray(apps.map { JSONObject().put("id", it.id).put("title", it.title) })
            prefs.edit().putString("pinned_apps", array.toString()).apply()
        }
}
