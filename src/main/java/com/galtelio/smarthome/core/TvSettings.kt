package com.galtelio.smarthome.core

/**
 * Immutable value type for LG TV connection settings (host IP + MAC address).
 */
data class TvSettings(
    val host: String = DEFAULT_HOST,
    val mac: String = DEFAULT_MAC
) {
    companion object {
        const val DEFAULT_HOST = ""
        /**
         * This has the same value as WakeOnLan.DEFAULT_MAC, but it is a separate constant.
         */
        const val DEFAULT_MAC = "00:11:22:33:44:55"
    }
}
