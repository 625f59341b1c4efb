/*
 * Adapts one OkHttp WebSocket to the TvSocket interface. connect opens the socket and passes open,
 * message, close and failure events to the listener. send and close act on the socket once it
 * exists. All instances share one OkHttpClient.
 */
package com.galtelio.smarthome.core

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * [TvSocket] over an OkHttp WebSocket; OkHttp's events reach the [TvSocketListener].
 */
class OkHttpTvSocket(private val uri: String) : TvSocket {
    /**
     * Null until connect has run; send and close do nothing before then.
     */
    private var webSocket: WebSocket? = null

    override fun connect(listener: TvSocketListener) {
        webSocket = client.newWebSocket(Request.Builder().url(uri).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // Set here too, as OkHttp may open before newWebSocket has returned.
                this@OkHttpTvSocket.webSocket = webSocket
                listener.onOpen()
            }

            override fun onMessage(webSocket: WebSocket, text: String) = listener.onMessage(text)

            // Answers the peer's close with the same code to finish the handshake; onClosed then
            // reports it to the listener.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) =
                listener.onClosed(code, reason)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
                listener.onFailure(t)
        })
    }

    override fun send(text: String) {
        webSocket?.send(text)
    }

    override fun close() {
        // 1000 is the WebSocket code for a normal closure.
        webSocket?.close(1000, null)
    }

    private companion object {
        val client = OkHttpClient()
    }
}
