/*
 * Keeps client keys per TV id in a plain map that lives only as long as this object, and save
 * overwrites any earlier key.
 */
package com.galtelio.smarthome.core

class InMemoryClientKeyStore : ClientKeyStore {
    private val keys = mutableMapOf<String, String>()
    override fun loadKey(tvId: String): String? = keys[tvId]
    override fun saveKey(tvId: String, key: String) { keys[tvId] = key }
    override fun clearKey(tvId: String) { keys.remove(tvId) }
}
