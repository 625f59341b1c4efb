// Stand-in for an LG webOS TV (a device), for tests and the README's start: an SSAP server on a
// WebSocket and a Wake-on-LAN listener on UDP, both on 127.0.0.1, keeping the TV's state.
package com.galtelio.smarthome.stubs

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CountDownLatch
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.json.JSONArray
import org.json.JSONObject

class TvStub(port: Int, private val mac: String, wakePort: Int) :
    WebSocketServer(InetSocketAddress("127.0.0.1", port)) {
    @Volatile var poweredOn = true
    @Volatile var playing: Boolean? = null
    @Volatile var currentApp: String? = null
    /** The client keys given out, and the key each register request carried (null for none). */
    val issuedKeys = mutableListOf<String>()
    val receivedKeys = mutableListOf<String?>()
    val apps = JSONArray()
        .put(JSONObject().put("id", "ard.mediathek").put("title", "ARD Mediathek").put("icon", "http://127.0.0.1/ard.png"))
        .put(JSONObject().put("id", "tagesschau").put("title", "tagesschau"))
        .put(JSONObject().put("id", "youtube.leanback.v4").put("title", "YouTube"))
    private val started = CountDownLatch(1)
    private val wakeSocket = DatagramSocket(wakePort, InetAddress.getByName("127.0.0.1"))

    init {
        isReuseAddr = true
        Thread({
            val buffer = ByteArray(256)
            while (!wakeSocket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try { wakeSocket.receive(packet) } catch (e: Exception) { break }
                // Only a packet that is exactly the 102-byte magic packet wakes this stub, whereas
                // a network card with Wake-on-LAN also wakes when that byte sequence sits inside a
                // longer payload.
                if (packet.data.copyOf(packet.length).contentEquals(magicPacket())) poweredOn = true
            }
        }, "TvStubWake").start()
    }

    private fun magicPacket(): ByteArray {
        val macBytes = mac.split(":").map { it.toInt(16).toByte() }
        return ByteArray(6) { -1 } + (1..16).flatMap { macBytes }
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) = Unit

    override fun onMessage(conn: WebSocket, message: String) {
        // A TV that is off does not answer.
        if (!poweredOn) return conn.close()
        val json = JSONObject(message)
        val id = json.optString("id")
        val reply = JSONObject().put("id", id)
        when (json.optString("type")) {
            "register" -> synchronized(this) {
                // This stub issues a key at once, with no pairing step, whereas a webOS TV first
                // shows a prompt for an unknown client and answers "registered" only after the
                // user accepts.
                val sent = json.getJSONObject("payload").optString("client-key").ifEmpty { null }
                receivedKeys += sent
                val key = sent?.takeIf { it in issuedKeys } ?: UUID.randomUUID().toString().also { issuedKeys += it }
                conn.setAttachment(key)
                reply.put("type", "registered").put("payload", JSONObject().put("client-key", key))
            }
            "request" -> {
                val payload = if (conn.getAttachment<String>() == null) null else handle(json)
                if (payload == null) {
                    reply.put("type", "error").put("error", "404 no such service or method: ${json.optString("uri")}")
                } else {
                    reply.put("type", "response").put("payload", payload.put("returnValue", true))
                }
            }
            else -> reply.put("type", "error").put("error", "unknown message type")
        }
        conn.send(reply.toString())
    }

    private fun handle(request: JSONObject): JSONObject? {
        when (request.getString("uri")) {
            "ssap://system/turnOff" -> poweredOn = false
            "ssap://media.controls/play" -> playing = true
            "ssap://media.controls/pause" -> playing = false
            "ssap://system.launcher/launch" -> {
                val id = request.getJSONObject("payload").getString("id")
                // Like a TV, it launches only the apps it has.
                if ((0 until apps.length()).none { apps.getJSONObject(it).getString("id") == id }) return null
                currentApp = id
            }
            "ssap://com.webos.applicationManager/listLaunchPoints" -> return JSONObject().put("launchPoints", apps)
            else -> return null
        }
        return JSONObject()
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) = Unit

    override fun onError(conn: WebSocket?, ex: Exception) = Unit

    override fun onStart() = started.countDown()

    /** Returns once the server listens. */
    override fun start() {
        super.start()
        started.await()
    }

    override fun stop() {
        wakeSocket.close()
        super.stop(1000)
    }
}
