/*
 * Lets a TV client read, store and drop the pairing key for each tvId.
 */
package com.galtelio.smarthome.core

/** Persists the client key each TV gave on pairing, by tvId. */
interface ClientKeyStore {
    /** null means the TV has not been paired. */
    fun loadKey(tvId: String): String?

    fun saveKey(tvId: String, key: String)

    fun clearKey(tvId: String)
}
