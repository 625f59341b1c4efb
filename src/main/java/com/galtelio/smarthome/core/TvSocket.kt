package com.galtelio.smarthome.core

/**
 * Minimal abstraction for a WebSocket-style connection to a TV.
 */
interface TvSocket {
    /** Begin connecting.  Results are delivered via [listener] callbacks. */
    fun connect(listener: TvSocketListener)
    /** Send a text message. */
    fun send(text: String)
    /** Close the connection. */
    fun close()
}
