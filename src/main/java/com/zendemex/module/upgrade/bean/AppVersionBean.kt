package com.zendemex.module.upgrade.bean

/**
 * The version endpoint's answer: the newest version and how the app should offer it.
 *
 * @param updateTime seconds; when set and still ahead, no reminder shows
 * @param interval seconds between two reminders of an optional upgrade
 * @param times most reminders of one version; below 1 no limit
 * @param marketList package names of the app markets that offer the update, preferred first
 */
data class AppVersionBean(
    val version: String? = null,
    val title: String? = null,
    val changelog: String? = null,
    val updateUrl: String? = null,
    val isForceUpgrade: Boolean = false,
    val isNoneUpgrade: Boolean = false,
    val isUpdateInMarket: Boolean = false,
    val marketList: List<String>? = null,
    val updateTime: Long = 0,
    val interval: Long = 0,
    val times: Int = 0,
)
