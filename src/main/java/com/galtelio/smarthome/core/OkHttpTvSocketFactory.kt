/*
 * Each create call builds a new OkHttpTvSocket for the given URI.
 */
package com.galtelio.smarthome.core

object OkHttpTvSocketFactory : TvSocketFactory {
    override fun create(uri: String): TvSocket = OkHttpTvSocket(uri)
}
