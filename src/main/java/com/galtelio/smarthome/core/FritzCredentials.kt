package com.galtelio.smarthome.core

/**
 * Login for a FRITZ!Box's TR-064 interface, which listens on port 49000.
 */
data class FritzCredentials(
    val host: String,
    val port: Int = 49000,
    val username: String,
    val password: String,
)
