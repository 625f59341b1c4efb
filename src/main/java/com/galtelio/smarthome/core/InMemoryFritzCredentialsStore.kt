/*
 * Holds at most one set of credentials in a field, which the constructor may seed, save replaces
 * and clear sets to null.
 */
package com.galtelio.smarthome.core

class InMemoryFritzCredentialsStore(private var credentials: FritzCredentials? = null) : FritzCredentialsStore {
    override fun loadCredentials(): FritzCredentials? = credentials

    override fun saveCredentials(credentials: FritzCredentials) {
        this.credentials = credentials
    }

    override fun clearCredentials() {
        credentials = null
    }
}
