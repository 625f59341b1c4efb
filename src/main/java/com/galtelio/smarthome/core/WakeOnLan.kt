package com.galtelio.smarthome.core

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.CompletableFuture

/**
 * Wake-on-LAN magic-packet sender.
 *
 * A magic packet is a UDP broadcast containing 6 bytes of 0xFF followed by
 * the target MAC address repeated 16 times (102 bytes total).  Network
 * interfaces that support WoL listen for this packet and power on the device.
 *
 * @see DEFAULT_MAC  Default MAC address.
 * @see buildMagicPacket  Constructs the 102-byte UDP payload.
 * @see send  Broadcasts a magic packet to wake a device.
 */
object WakeOnLan {

    /** Default MAC address (placeholder). */
    const val DEFAULT_MAC = "00:11:22:33:44:55"

    /** Standard Wake-on-LAN UDP port. */
    const val DEFAULT_PORT = 9

    /**
     * Default broadcast address for sending magic packets.
     */
    const val DEFAULT_BROADCAST_ADDRESS = "255.255.255.255"

    /**
     * Parse a colon- or dash-separated MAC address string into a 6-byte array.
     *
     * @param macStr MAC address, e.g. `"00:11:22:33:44:55"` or `"00-11-22-33-44-55"`.
     * @return 6-byte array representing the MAC address.
     * @throws IllegalArgumentException if the string is not exactly 6 hex octets.
     */
    fun parseMac(macStr: String): ByteArray {
        // Splitting on both delimiters also accepts mixed forms such as 00:11-22:33-44:55.
        val parts = macStr.split(":", "-")
        require(parts.size == 6) { "MAC address must contain 6 hexadecimal octets: $macStr" }
        return ByteArray(6) { i ->
            val v = parts[i].toIntOrNull(16)
                ?: throw IllegalArgumentException("Invalid hex octet in MAC address: ${parts[i]}")
            require(v in 0..255) { "Octet out of byte range: ${parts[i]}" }
            // Values 128..255 become negative Bytes with the same bit pattern, so 0xFF becomes -1.
            v.toByte()
        }
    }

    /**
     * Build a 102-byte Wake-on-LAN magic packet for the given MAC address.
     *
     * Layout: 6 × 0xFF header followed by the 6-byte MAC repeated 16 times.
     *
     * @param macStr MAC address string (colon- or dash-delimited).
     * @return 102-byte payload ready for UDP broadcast.
     * @throws IllegalArgumentException via [parseMac] for invalid input.
     */
    fun buildMagicPacket(macStr: String): ByteArray {
        val mac = parseMac(macStr)
        // The size is 6 header bytes plus 16 × 6 MAC bytes, which is 102.
        val packet = ByteArray(102)
        for (i in 0 until 6) packet[i] = 0xFF.toByte()
        for (rep in 0 until 16) {
            // Copy rep starts at offset 6 + rep*6, so the last copy fills bytes 96..101.
            System.arraycopy(mac, 0, packet, 6 + rep * 6, 6)
        }
        return packet
    }

    /**
     * Send a magic packet for the given MAC address to the broadcast address on [port].
     *
     * The send runs on a background thread and never blocks the caller.
     * The returned [CompletableFuture] completes with [Unit] on success or
     * completes exceptionally with any error, including a malformed [mac].
     *
     * @param mac              MAC address to wake (colon- or dash-delimited).
     * @param broadcastAddress Destination broadcast address (default [DEFAULT_BROADCAST_ADDRESS]).
     * @param port             UDP destination port (default [DEFAULT_PORT], standard WoL port).
     * @return [CompletableFuture] that completes when the UDP packet has been sent.
     * @see buildMagicPacket
     */
    fun send(
        mac: String = DEFAULT_MAC,
        broadcastAddress: String = DEFAULT_BROADCAST_ADDRESS,
        port: Int = DEFAULT_PORT
    ): CompletableFuture<Unit> {
        val future = CompletableFuture<Unit>()
        // Parsing, address lookup and sending all run on this thread, so a malformed MAC arrives
        // through the future instead of being thrown by send.
        Thread({
            try {
                val packet = buildMagicPacket(mac)
                val broadcastInetAddr = InetAddress.getByName(broadcastAddress)
                // use closes the socket even when send throws.
                DatagramSocket().use { socket ->
                    socket.broadcast = true
                    socket.send(
                        DatagramPacket(packet, packet.size, broadcastInetAddr, port)
                    )
                }
                future.complete(Unit)
            } catch (e: Throwable) {
                // Catching Throwable ensures the future always completes, even on Errors.
                future.completeExceptionally(e)
            }
        }, "WakeOnLanSender").start()
        // This returns before the thread finishes.
        return future
    }
}
