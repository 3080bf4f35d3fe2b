/*
 * Saves each string posted on the login event as the repository user, null included.
 */
package com.zendemex.module.bridge

import androidx.lifecycle.Observer
import app.storage.StorageManager

object LoginObserver : Observer<String?> {

	override fun onChanged(t: String?) {
		StorageManager
			.repository
			.setUser(t)
	}

}
