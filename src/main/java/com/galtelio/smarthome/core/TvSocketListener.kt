package com.galtelio.smarthome.core

/**
 * Callback interface for asynchronous TV socket events.
 */
interface TvSocketListener {
    /** Connection to the TV has been successfully established. */
    fun onOpen()

    /**
     * A text message has been received from the TV.
     * @param text Raw string as received over the wire.
     */
    fun onMessage(text: String)

    /**
     * The connection has been closed.
     * @param code  WebSocket close code (1000 = normal closure).
     * @param reason Optional human-readable close reason string.
     */
    fun onClosed(code: Int, reason: String?)

    /**
     * The connection has failed.
     * @param error The [Throwable] describing the failure.
     */
    fun onFailure(error: Throwable)
}
