/*
 * Identifies a launchable entry by id and title, with an optional icon URL.
 */
package com.galtelio.smarthome.core

data class LaunchPoint(
    val id: String,
    val title: String,
    val iconUrl: String? = null,
)
