package app.upgrade

import app.storage.StorageManager

/**
 * The app market the user updated through last time (package name), tried before the others.
 */
object PreferredMarket {

    /**
     * Stored under this key; anything writing the preferred market must use the same string.
     */
    private const val KEY = "upgrade_preferred_market"

    fun get(): String? = StorageManager.storage.getString(KEY)
}
