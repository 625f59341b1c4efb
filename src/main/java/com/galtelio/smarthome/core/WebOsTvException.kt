/*
 * Signals SSAP error messages and connections that close before a request completes.
 */
package com.galtelio.smarthome.core

class WebOsTvException(message: String) : Exception(message)
