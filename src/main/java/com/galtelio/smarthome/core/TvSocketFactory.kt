package com.galtelio.smarthome.core

/**
 * Creates [TvSocket] connections to a given URI.
 */
interface TvSocketFactory {
    /**
     * Create a new [TvSocket] connecting to [uri].
     */
    fun create(uri: String): TvSocket
}
