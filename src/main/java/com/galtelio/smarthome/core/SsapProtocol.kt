/*
 * Builds the JSON messages and WebSocket addresses used to talk to an LG WebOS TV over SSAP. wsUri
 * and wssUri give the socket address, registerRequest gives the pairing message with the manifest
 * from manifest(), and request wraps any command URI under a caller-chosen id. No state changes
 * between calls.
 */
package com.galtelio.smarthome.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * Pure helpers for LG WebOS TV SSAP protocol messages.
 */
object SsapProtocol {
    const val DEFAULT_PORT = 3000
    const val SECURE_PORT = 3001

    // SSAP URIs for common remote-control actions
    const val URI_TURN_OFF = "ssap://system/turnOff"
    const val URI_PAUSE = "ssap://media.controls/pause"
    const val URI_PLAY = "ssap://media.controls/play"
    const val URI_LAUNCH = "ssap://system.launcher/launch"
    const val URI_LIST_LAUNCH_POINTS = "ssap://com.webos.applicationManager/listLaunchPoints"
    const val APP_ARD = "ard.mediathek"
    const val APP_TAGESSCHAU = "tagesschau"

    /**
     * One array instance goes into every manifest, both inside "signed" and at the top level, so
     * changing it changes all of them.
     */
    private val PERMISSIONS = JSONArray(
        listOf(
            "CONTROL_POWER",
            "CONTROL_TV_STANBY",
            "CONTROL_TV_SCREEN",
            "READ_POWER_STATE",
            "TEST_SECURE",
            "CONTROL_INPUT_MEDIA_PLAYBACK",
            "READ_INSTALLED_APPS",
            "LAUNCH",
            "LAUNCH_WEBAPP"
        )
    )

    fun wsUri(host: String, port: Int = DEFAULT_PORT): String =
        "ws://$host:$port/"

    fun wssUri(host: String, port: Int = SECURE_PORT): String =
        "wss://$host:$port/"

    /**
     * A null clientKey leaves the "client-key" field out; the message id is always "register_0".
     */
    fun registerRequest(clientKey: String?): JSONObject {
        val payload = JSONObject()
            .put("forcePairing", false)
            .put("pairingType", "PROMPT")
            .put("manifest", manifest())

        if (clientKey != null) {
            payload.put("client-key", clientKey)
        }

        return JSONObject()
            .put("type", "register")
            .put("id", "register_0")
            .put("payload", payload)
    }

    /**
     * The payload is added only when non-null, so URI_TURN_OFF can go with just type, id and uri;
     * nothing here checks that ids are unique.
     */
    fun request(id: String, uri: String, payload: JSONObject? = null): JSONObject {
        val request = JSONObject()
            .put("type", "request")
            .put("id", id)
            .put("uri", uri)

        if (payload != null) {
            request.put("payload", payload)
        }

        return request
    }

    /**
     * Each call builds fresh objects, apart from the shared PERMISSIONS array.
     */
    private fun manifest(): JSONObject {
        return JSONObject()
            .put("manifestVersion", 1)
            .put("appVersion", "1.0")
            .put(
                "signed",
                JSONObject()
                    .put("created", "20140509")
                    .put("appId", "com.exampledev.smarthome")
                    .put("vendorId", "com.exampledev")
                    .put("localizedAppNames", JSONObject().put("", "smarthome"))
                    .put("localizedVendorNames", JSONObject().put("", "exampledev"))
                    .put("permissions", PERMISSIONS)
                    .put("serial", "smarthome-core")
            )
            .put("permissions", PERMISSIONS)
    }
}
