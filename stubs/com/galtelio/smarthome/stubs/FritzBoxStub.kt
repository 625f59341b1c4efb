// Stand-in for a FRITZ!Box (a device), for tests and the README's start: a TR-064 HTTP server on
// 127.0.0.1 that checks Digest logins and keeps each host's online time, tickets and access.
package com.galtelio.smarthome.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID

class FritzBoxStub(port: Int, private val username: String, private val password: String) {
    class Host(
        val name: String, var timeUsed: Int, var timeMax: Int, var tickets: Int,
        var ticketValid: Int = 0, var wanAccess: String = "granted",
    )

    val hosts = mutableMapOf<String, Host>()
    private val nonces = mutableSetOf<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        /**
         * Only the host filter control URL is served. A real FRITZ!Box also answers its other
         * TR-064 services and description documents, which this server's HttpServer answers with
         * 404.
         */
        server.createContext("/upnp/control/x_hostfilter") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        if (!authorized(exchange)) {
            val nonce = UUID.randomUUID().toString().also { nonces += it }
            exchange.responseHeaders.add("WWW-Authenticate", "Digest realm=\"$REALM\", nonce=\"$nonce\", qop=\"auth\", algorithm=MD5")
            return reply(exchange, 401, "")
        }
        val action = exchange.requestHeaders.getFirst("SOAPACTION").orEmpty().substringAfter('#')
        val host = hosts[argument(body, "NewIPv4Address")]
            ?: return reply(exchange, 500, fault(714, "NoSuchEntryInArray"))
        val out = when (action) {
            "GetHostEntryByIP" -> mapOf(
                "NewHostName" to host.name, "NewFilterProfileID" to "filtprof1", "NewTimeUsed" to host.timeUsed,
                "NewTimeMax" to host.timeMax, "NewTicketsInAdvance" to host.tickets, "NewTicketValid" to host.ticketValid,
                "NewIsTimeShared" to 0, "NewWANAccess" to host.wanAccess,
            )
            "DisallowWANAccessByIP" -> {
                host.wanAccess = if (argument(body, "NewDisallow") == "1") "denied" else "granted"
                emptyMap()
            }
            "AddTicketTimeToHostEntryByIP" -> {
                if (host.tickets == 0) return reply(exchange, 500, fault(820, "NoTicketsLeft"))
                host.tickets--
                host.ticketValid = 1
                host.timeMax += TICKET_MINUTES
                mapOf(
                    "NewTimeUsed" to host.timeUsed, "NewTimeMax" to host.timeMax,
                    "NewTicketsInAdvance" to host.tickets, "NewTicketValid" to host.ticketValid,
                )
            }
            else -> return reply(exchange, 500, fault(401, "Invalid Action"))
        }
        val values = out.entries.joinToString("") { (name, value) -> "<$name>$value</$name>" }
        reply(exchange, 200, envelope("<u:${action}Response xmlns:u=\"$SERVICE\">$values</u:${action}Response>"))
    }

    /** Checks an RFC 2617 Digest response (MD5, qop auth) against this box's one account. */
    private fun authorized(exchange: HttpExchange): Boolean {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: return false
        if (!header.startsWith("Digest ")) return false
        val fields = Regex("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]+))").findAll(header)
            .associate { it.groupValues[1] to it.groupValues[2].ifEmpty { it.groupValues[3] } }
        if (fields["username"] != username || fields["nonce"] !in nonces) return false
        val ha1 = md5("$username:$REALM:$password")
        val ha2 = md5("${exchange.requestMethod}:${fields["uri"]}")
        val expected = md5("$ha1:${fields["nonce"]}:${fields["nc"]}:${fields["cnonce"]}:${fields["qop"]}:$ha2")
        return fields["response"] == expected
    }

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun argument(body: String, name: String) =
        Regex("<$name>(.*?)</$name>").find(body)?.groupValues?.get(1)

    private fun fault(code: Int, description: String) = envelope(
        "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>" +
            "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>$code</errorCode>" +
            "<errorDescription>$description</errorDescription></UPnPError></detail></s:Fault>"
    )

    private fun envelope(content: String) =
        "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>$content</s:Body></s:Envelope>"

    private fun reply(exchange: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private companion object {
        const val REALM = "HTTPS Access"
        const val SERVICE = "urn:dslforum-org:service:X_AVM-DE_HostFilter:1"
        const val TICKET_MINUTES = 45
    }
}
