/*
 * On every logout event, whatever its value, clears the stored user, then local data, then session
 * data.
 */
package com.zendemex.module.bridge

import androidx.lifecycle.Observer
import app.storage.StorageManager

object LogoutObserver : Observer<Boolean?> {

	override fun onChanged(t: Boolean?) {
		StorageManager.repository.setUser(null)
		StorageManager.repository.clearLocalData()
		StorageManager.repository.clearSessionData()
	}

}
