package com.galtelio.smarthome.core

/**
 * Abstraction for persisting and restoring [TvSettings].
 */
interface TvSettingsStore {
    /** Load previously saved settings. */
    fun loadSettings(): TvSettings

    /** Persist [settings] to the underlying store. */
    fun saveSettings(settings: TvSettings)
}
