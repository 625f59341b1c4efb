/*
 * Defines how to save, load and clear credentials, where load may return null.
 */
package com.galtelio.smarthome.core

/** Persists FRITZ!Box credentials. */
interface FritzCredentialsStore {
    fun loadCredentials(): FritzCredentials?

    fun saveCredentials(credentials: FritzCredentials)

    fun clearCredentials()
}
