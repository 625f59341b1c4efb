/*
 * Controls a webOS TV over SSAP by opening a new socket session for each command, registering it
 * with the client key stored for the host, sending one request and resolving a CompletableFuture
 * from the matching response. openRegisteredSession tries the plain ws URI first and then the
 * secure wss URI. attemptSession moves to the next URI only if the socket never opened. Each
 * successful registration saves the key the TV returns into keyStore, so later sessions reuse it.
 * Power-on skips SSAP and uses Wake-on-LAN. Futures fail on SSAP error messages, transport
 * failures or a close that comes before completion.
 */
package com.galtelio.smarthome.core

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CompletableFuture

/**
 * WebOS TV client that speaks SSAP over a pluggable socket transport.
 */
class WebOsTvClient(
    val host: String,
    internal val keyStore: ClientKeyStore,
    private val socketFactory: TvSocketFactory = OkHttpTvSocketFactory,
    private val port: Int = SsapProtocol.DEFAULT_PORT,
    private val securePort: Int = SsapProtocol.SECURE_PORT,
    private val wakeAddress: String = WakeOnLan.DEFAULT_BROADCAST_ADDRESS,
    private val wakePort: Int = WakeOnLan.DEFAULT_PORT
) {
    /**
     * Shared by every request on this client; it only makes each request id distinct within one
     * client instance.
     */
    private var requestCounter = 0

    /**
     * For example, prefix "play" with the counter at 3 yields "play_3" and leaves the counter at
     * 4.
     */
    private fun nextId(prefix: String) = "${prefix}_${requestCounter++}"

    /**
     * Completes with the client key as soon as the TV confirms registration, then closes the
     * socket because no further request is needed.
     */
    fun pair(): CompletableFuture<String> {
        val future = CompletableFuture<String>()
        openRegisteredSession(
            onRegistered = { socket, key ->
                future.complete(key)
                socket.close()
            },
            onError = future::completeExceptionally,
            onDisconnected = { _, reason ->
                if (!future.isDone) {
                    // Only a close before a key arrived becomes a failure; the close that follows
                    // socket.close() after success lands here too and is ignored.
                    future.completeExceptionally(WebOsTvException("connection closed before pairing completed: $reason"))
                }
            }
        )
        return future
    }

    fun turnOff(): CompletableFuture<Unit> {
        // The future completes once the TV answers; any payload in the answer is discarded.
        return sendRequest("turnOff", SsapProtocol.URI_TURN_OFF)
    }

    /**
     * Uses Wake-on-LAN through WakeOnLan instead of an SSAP session, to wakeAddress:wakePort.
     */
    fun turnOn(mac: String = WakeOnLan.DEFAULT_MAC): CompletableFuture<Unit> {
        // No socket session is opened, so the host and keyStore play no part here.
        return WakeOnLan.send(mac, wakeAddress, wakePort)
    }

    fun play(): CompletableFuture<Unit> {
        return sendRequest("play", SsapProtocol.URI_PLAY)
    }

    fun pause(): CompletableFuture<Unit> {
        return sendRequest("pause", SsapProtocol.URI_PAUSE)
    }

    fun launchApp(appId: String): CompletableFuture<Unit> {
        // Sends the payload {"id": appId}.
        return sendRequest(
            prefix = "launch",
            uri = SsapProtocol.URI_LAUNCH,
            payload = JSONObject().put("id", appId)
        )
    }

    fun launchTagesschau(): CompletableFuture<Unit> = launchApp(SsapProtocol.APP_TAGESSCHAU)

    fun launchArd(): CompletableFuture<Unit> = launchApp(SsapProtocol.APP_ARD)

    fun listLaunchPoints(): CompletableFuture<List<LaunchPoint>> {
        return sendRequestForPayload(
            prefix = "launchPoints",
            uri = SsapProtocol.URI_LIST_LAUNCH_POINTS
        ).thenApply { payload ->
            val array = payload.optJSONArray("launchPoints") ?: JSONArray()
            buildList(array.length()) {
                for (i in 0 until array.length()) {
                    // getJSONObject and getString throw for an entry without an id; thrown inside
                    // thenApply, this fails the returned future.
                    val point = array.getJSONObject(i)
                    val id = point.getString("id")
                    add(
                        LaunchPoint(
                            id = id,
                            title = point.optString("title").ifBlank { id },
                            iconUrl = point.optString("icon", "").ifBlank { null }
                        )
                    )
                }
            }
        }
    }

    private fun sendRequest(
        prefix: String,
        uri: String,
        payload: JSONObject? = null
    ): CompletableFuture<Unit> {
        // thenApply with an empty block maps the payload to Unit, so callers only learn success or
        // failure.
        return sendRequestForPayload(prefix, uri, payload).thenApply { }
    }

    private fun sendRequestForPayload(
        prefix: String,
        uri: String,
        payload: JSONObject? = null
    ): CompletableFuture<JSONObject> {
        val future = CompletableFuture<JSONObject>()
        // The id is fixed before the session opens so that the response listener can match the
        // reply to this request.
        val requestId = nextId(prefix)
        openRegisteredSession(
            onRegistered = { socket, _ ->
                socket.send(SsapProtocol.request(requestId, uri, payload).toString())
            },
            onResponse = { socket, json ->
                if (json.optString("id") == requestId) {
                    // A response without a payload completes with an empty JSONObject instead of
                    // null.
                    future.complete(json.optJSONObject("payload") ?: JSONObject())
                    socket.close()
                }
            },
            onError = future::completeExceptionally,
            onDisconnected = { _, reason ->
                if (!future.isDone) {
                    future.completeExceptionally(WebOsTvException("connection closed before $prefix completed: $reason"))
                }
            }
        )
        return future
    }

    private fun openRegisteredSession(
        onRegistered: (TvSocket, String) -> Unit,
        onResponse: (TvSocket, JSONObject) -> Unit = { _, _ -> },
        onError: (Throwable) -> Unit,
        onDisconnected: (Int, String) -> Unit
    ) {
        // The order matters: port over ws is tried first, securePort over wss only as a fallback.
        attemptSession(
            candidateUris = listOf(
                SsapProtocol.wsUri(host, port),
                SsapProtocol.wssUri(host, securePort)
            ),
            attemptIndex = 0,
            onRegistered = onRegistered,
            onResponse = onResponse,
            onError = onError,
            onDisconnected = onDisconnected
        )
    }

    private fun attemptSession(
        candidateUris: List<String>,
        attemptIndex: Int,
        onRegistered: (TvSocket, String) -> Unit,
        onResponse: (TvSocket, JSONObject) -> Unit,
        onError: (Throwable) -> Unit,
        onDisconnected: (Int, String) -> Unit
    ) {
        // These flags belong to a single attempt and are read by the listener callbacks below.
        var registered = false
        var opened = false
        val socket = socketFactory.create(candidateUris[attemptIndex])
        val clientKey = keyStore.loadKey(host)
        // With two candidates, attempt 0 has a fallback and attempt 1 has none.
        val hasFallback = attemptIndex + 1 < candidateUris.size

        socket.connect(object : TvSocketListener {
            override fun onOpen() {
                opened = true
                // Registration is sent as soon as the socket opens, carrying whatever key keyStore
                // holds for this host.
                socket.send(SsapProtocol.registerRequest(clientKey).toString())
            }

            override fun onMessage(text: String) {
                val json = JSONObject(text)
                when (json.optString("type")) {
                    "registered" -> {
                        val key = json.getJSONObject("payload").getString("client-key")
                        // The returned key overwrites the stored one, so every later session for
                        // this host registers with it.
                        keyStore.saveKey(host, key)
                        registered = true
                        onRegistered(socket, key)
                    }
                    "response" -> {
                        // Responses that arrive before registration are dropped.
                        if (registered) {
                            onResponse(socket, json)
                        }
                    }
                    "error" -> {
                        // The message comes from the "error" field, or else embeds the raw text;
                        // the close that follows reaches onDisconnected after the error was
                        // reported.
                        onError(WebOsTvException(json.optString("error", "SSAP error: $text")))
                        socket.close()
                    }
                }
            }

            override fun onClosed(code: Int, reason: String?) {
                // Once the socket has opened, a close is never retried and reaches onDisconnected,
                // with a null reason passed as an empty string.
                retryOrFail(
                    shouldRetry = !opened && hasFallback,
                    candidateUris = candidateUris,
                    attemptIndex = attemptIndex,
                    onRegistered = onRegistered,
                    onResponse = onResponse,
                    onError = onError,
                    onDisconnected = onDisconnected,
                    fallback = { onDisconnected(code, reason.orEmpty()) }
                )
            }

            override fun onFailure(error: Throwable) {
                // A transport failure after opening, or on the last candidate, goes straight to
                // onError.
                retryOrFail(
                    shouldRetry = !opened && hasFallback,
                    candidateUris = candidateUris,
                    attemptIndex = attemptIndex,
                    onRegistered = onRegistered,
                    onResponse = onResponse,
                    onError = onError,
                    onDisconnected = onDisconnected,
                    fallback = { onError(error) }
                )
            }
        })
    }

    // Moves on to the next candidate URI only when the socket never opened and one is left.
    private fun retryOrFail(
        shouldRetry: Boolean,
        candidateUris: List<String>,
        attemptIndex: Int,
        onRegistered: (TvSocket, String) -> Unit,
        onResponse: (TvSocket, JSONObject) -> Unit,
        onError: (Throwable) -> Unit,
        onDisconnected: (Int, String) -> Unit,
        fallback: () -> Unit
    ) {
        // For example, if the ws connection is refused before opening on attempt 0, attempt 1
        // tries wss; a failure there runs fallback.
        if (shouldRetry) {
            attemptSession(
                candidateUris = candidateUris,
                attemptIndex = attemptIndex + 1,
                onRegistered = onRegistered,
                onResponse = onResponse,
                onError = onError,
                onDisconnected = onDisconnected
            )
            return
        }
        fallback()
    }
}
