package com.zendemex.module.bridge

import androidx.lifecycle.Observer
import app.storage.StorageManager

/**
 * The posted Boolean is ignored; any logout event clears the user, user data and cache in this
 * order.
 */
object LogoutObserver : Observer<Boolean?> {

	override fun onChanged(t: Boolean?) {
		val manager = StorageManager
		manager.repository.setUser(null)
		manager.repository.clearLocalData()
		manager.repository.clearSessionData()
	}

}
