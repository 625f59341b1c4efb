/*
 * Sends TR-064 host filter actions to the router and turns each reply into a typed result. Every
 * public method goes through call. call wraps the arguments in a SOAP envelope, posts it to the
 * host filter control path with Digest login, and completes a future from OkHttp's callback
 * thread. The future holds a lookup over the raw reply text; the public methods read named
 * elements through it and parse numbers, so a missing element or a non-numeric value fails the
 * future at that stage.
 */
package com.galtelio.smarthome.core

import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator
import java.io.IOException
import java.util.concurrent.CompletableFuture
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * FRITZ!Box TR-064 client for the host filter of one device: SOAP over HTTP with Digest login.
 */
class FritzBoxClient(private val credentials: FritzCredentials) {
    // Shares the connection pool and threads of one base client; only the login differs.
    private val client = baseClient.newBuilder()
        .authenticator(DigestAuthenticator(Credentials(credentials.username, credentials.password)))
        .build()

    /**
     * isTimeShared is true only for "1", while wanAccess is passed on as raw text, which
     * MainActivity compares with "denied".
     */
    fun getHostEntry(ip: String): CompletableFuture<FritzHostEntry> =
        call("GetHostEntryByIP", "NewIPv4Address" to ip).thenApply { value ->
            FritzHostEntry(
                hostName = value("NewHostName"),
                filterProfileId = value("NewFilterProfileID"),
                timeUsed = value("NewTimeUsed").toInt(),
                timeMax = value("NewTimeMax").toInt(),
                ticketsInAdvance = value("NewTicketsInAdvance").toInt(),
                ticketValid = value("NewTicketValid").toInt(),
                isTimeShared = value("NewIsTimeShared") == "1",
                wanAccess = value("NewWANAccess"),
            )
        }

    /** disallow true blocks the device's internet access, false allows it again. */
    fun disallowWanAccess(ip: String, disallow: Boolean): CompletableFuture<Unit> =
        call("DisallowWANAccessByIP", "NewIPv4Address" to ip, "NewDisallow" to if (disallow) "1" else "0")
            .thenApply { }

    /**
     * Adds ticket time to the device's entry and reads back the new used and maximum minutes and
     * the ticket counts.
     */
    fun addTicketTime(ip: String): CompletableFuture<FritzTicketResult> =
        call("AddTicketTimeToHostEntryByIP", "NewIPv4Address" to ip).thenApply { value ->
            FritzTicketResult(
                timeUsed = value("NewTimeUsed").toInt(),
                timeMax = value("NewTimeMax").toInt(),
                ticketsInAdvance = value("NewTicketsInAdvance").toInt(),
                ticketValid = value("NewTicketValid").toInt(),
            )
        }

    /** Completes with a lookup of the response's output arguments by name. */
    private fun call(action: String, vararg arguments: Pair<String, String>): CompletableFuture<(String) -> String> {
        // Each pair becomes one element, in order; for example "NewDisallow" to "1" becomes
        // <NewDisallow>1</NewDisallow>.
        val body = arguments.joinToString("") { (name, value) -> "<$name>$value</$name>" }
        val envelope = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
            "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" +
            "<u:$action xmlns:u=\"$SERVICE\">$body</u:$action></s:Body></s:Envelope>"
        // The URL is built from the credentials' host and port, and the SOAPACTION header names
        // the service and action joined by #.
        val request = Request.Builder()
            .url("http://${credentials.host}:${credentials.port}$PATH")
            .header("SOAPACTION", "$SERVICE#$action")
            .post(envelope.toRequestBody("text/xml; charset=utf-8".toMediaType()))
            .build()
        val future = CompletableFuture<(String) -> String>()
        // enqueue runs the call on OkHttp's threads, so this method returns before the router
        // answers.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                future.completeExceptionally(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read and the response closed before the status check, so a fault's
                // text is available for the message.
                val text = response.use { it.body?.string().orEmpty() }
                when {
                    // A 401 is flagged as a refused login. Any other non-success code is a SOAP
                    // fault whose errorDescription, or else the HTTP code, becomes the message.
                    response.code == 401 ->
                        future.completeExceptionally(FritzBoxException("FRITZ!Box refused the login", loginRefused = true))
                    !response.isSuccessful -> future.completeExceptionally(
                        FritzBoxException("SOAP fault in $action: ${element(text, "errorDescription") ?: "HTTP ${response.code}"}")
                    )
                    else -> future.complete { name ->
                        element(text, name) ?: throw FritzBoxException("$action response lacks $name")
                    }
                }
            }
        })
        return future
    }

    /**
     * Returns the inner text of the first match, matching lazily and across lines; for example
     * NewTimeUsed in <NewTimeUsed>30</NewTimeUsed> gives "30". A tag carrying attributes or a
     * namespace prefix does not match.
     */
    private fun element(xml: String, name: String): String? =
        Regex("<$name>(.*?)</$name>", RegexOption.DOT_MATCHES_ALL).find(xml)?.groupValues?.get(1)

    private companion object {
        const val PATH = "/upnp/control/x_hostfilter"
        const val SERVICE = "urn:dslforum-org:service:X_AVM-DE_HostFilter:1"
        // All clients derive from this one OkHttpClient through newBuilder.
        val baseClient = OkHttpClient()
    }
}

/** loginRefused tells a refused login apart from a SOAP fault. */
class FritzBoxException(message: String, val loginRefused: Boolean = false) : Exception(message)
