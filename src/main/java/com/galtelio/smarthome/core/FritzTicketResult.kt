/*
 * Carries time used, maximum time and ticket counts, the same fields as in FritzHostEntry.
 */
package com.galtelio.smarthome.core

data class FritzTicketResult(
    val timeUsed: Int,
    val timeMax: Int,
    val ticketsInAdvance: Int,
    val ticketValid: Int,
)
