package com.zendemex.module.bridge

import androidx.lifecycle.Observer
import app.jsapi.device.EventBusModule
import org.json.JSONObject

/**
 * Hands a change of the app-group data (key to data, posted by setAppGroupData) to the pages that
 * listen on the page event bus for "bridge_app_shared_data_change".
 */
object AppSharedDataObserver : Observer<Pair<String, String>> {

	override fun onChanged(value: Pair<String, String>) {
		// The event payload is a one-key object: ("token", "x") gives {"token":"x"}. The value
		// stays a string even when it holds JSON.
		EventBusModule.getInstance().dispatchEvent("bridge_app_shared_data_change", JSONObject().put(value.first, value.second))
	}

}
