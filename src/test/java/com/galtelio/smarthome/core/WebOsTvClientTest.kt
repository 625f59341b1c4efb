package com.galtelio.smarthome.core

import com.galtelio.smarthome.stubs.TvStub
import java.net.ServerSocket
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WebOsTvClientTest {
    private val mac = "AA:BB:CC:DD:EE:01"
    private val port = freePort()
    private val wakePort = freePort()
    private val tv = TvStub(port, mac, wakePort).apply { start() }
    private val keys = InMemoryClientKeyStore()
    private val client = WebOsTvClient("127.0.0.1", keys, port = port, wakeAddress = "127.0.0.1", wakePort = wakePort)

    @After
    fun stopTv() = tv.stop()

    @Test
    fun pairingSavesTheKeyAndLaterSessionsSendIt() {
        val key = client.pair().get(5, TimeUnit.SECONDS)
        assertEquals(key, keys.loadKey("127.0.0.1"))
        client.play().get(5, TimeUnit.SECONDS)
        assertEquals(listOf(null, key), tv.receivedKeys)
    }

    @Test
    fun turnOffPowersTheTvOff() {
        client.turnOff().get(5, TimeUnit.SECONDS)
        assertEquals(false, tv.poweredOn)
    }

    @Test
    fun playAndPause() {
        client.play().get(5, TimeUnit.SECONDS)
        assertEquals(true, tv.playing)
        client.pause().get(5, TimeUnit.SECONDS)
        assertEquals(false, tv.playing)
    }

    @Test
    fun launchesApps() {
        client.launchArd().get(5, TimeUnit.SECONDS)
        assertEquals("ard.mediathek", tv.currentApp)
        client.launchTagesschau().get(5, TimeUnit.SECONDS)
        assertEquals("tagesschau", tv.currentApp)
        client.launchApp("youtube.leanback.v4").get(5, TimeUnit.SECONDS)
        assertEquals("youtube.leanback.v4", tv.currentApp)
    }

    @Test
    fun listsLaunchPointsWithAndWithoutIcon() {
        val points = client.listLaunchPoints().get(5, TimeUnit.SECONDS)
        assertEquals(LaunchPoint("ard.mediathek", "ARD Mediathek", "http://127.0.0.1/ard.png"), points[0])
        assertEquals(LaunchPoint("tagesschau", "tagesschau"), points[1])
        assertEquals(3, points.size)
    }

    @Test
    fun turnOnWakesTheTvWithAMagicPacket() {
        tv.poweredOn = false
        client.turnOn(mac).get(5, TimeUnit.SECONDS)
        waitFor { tv.poweredOn }
    }

    @Test
    fun anSsapErrorFailsTheRequest() {
        val error = failure { client.launchApp("no.such.app").get(5, TimeUnit.SECONDS) }
        assertTrue(error is WebOsTvException && error.message!!.startsWith("404"))
    }

    @Test
    fun aCloseBeforeTheAnswerFailsTheRequest() {
        tv.poweredOn = false
        val error = failure { client.play().get(5, TimeUnit.SECONDS) }
        assertTrue(error.message, error is WebOsTvException && error.message!!.startsWith("connection closed before play"))
        assertNull(tv.playing)
    }

    @Test
    fun fallsBackToTheSecurePortWhenTheFirstSocketNeverOpens() {
        val uris = mutableListOf<String>()
        // The stand-in speaks plain ws only, so the secure attempt reaches it over ws.
        val factory = object : TvSocketFactory {
            override fun create(uri: String): TvSocket {
                uris += uri
                return OkHttpTvSocket(uri.replace("wss://", "ws://"))
            }
        }
        WebOsTvClient("127.0.0.1", keys, factory, port = freePort(), securePort = port).play().get(5, TimeUnit.SECONDS)
        assertEquals(true, tv.playing)
        // The URIs are recorded in order: first the failed ws one, then the wss one built from
        // securePort.
        assertTrue(uris[0].startsWith("ws://") && uris[1] == "wss://127.0.0.1:$port/")
    }

    @Test
    fun wakeOnLanRejectsABadMac() {
        // failure() accepts the error whether send throws it at once or carries it in the future,
        // so either way of reporting the five-group MAC passes.
        val error = failure { WakeOnLan.send("AA:BB:CC:DD:EE", "127.0.0.1", wakePort).get(5, TimeUnit.SECONDS) }
        assertTrue(error is IllegalArgumentException)
        assertTrue(failure { WakeOnLan.parseMac("AA:BB:CC:DD:EE:GG") } is IllegalArgumentException)
        // GG is not hex and 100 needs more than one byte, so both groups are expected to be
        // rejected.
        assertTrue(failure { WakeOnLan.parseMac("AA:BB:CC:DD:EE:100") } is IllegalArgumentException)
    }

    /**
     * Anything else thrown passes through and fails the test, including the AssertionError raised
     * when the block succeeds.
     */
    private fun failure(block: () -> Unit): Throwable =
        try {
            block()
            throw AssertionError("expected a failure")
        } catch (error: ExecutionException) {
            error.cause!!
        } catch (error: IllegalArgumentException) {
            error
        }

    companion object {
        fun freePort() = ServerSocket(0).use { it.localPort }

        /**
         * Polls every 20 ms and fails with IllegalStateException after five seconds.
         */
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 5000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                Thread.sleep(20)
            }
        }
    }
}
