/*
 * Holds one host's name, filter profile, time used and allowed, ticket counts and WAN access.
 */
package com.galtelio.smarthome.core

data class FritzHostEntry(
    val hostName: String,
    val filterProfileId: String,
    val timeUsed: Int,
    val timeMax: Int,
    val ticketsInAdvance: Int,
    val ticketValid: Int,
    val isTimeShared: Boolean,
    val wanAccess: String,
)
