/*
 * Collects string parameters in a Bundle and, on send, passes them with the page name and an empty
 * schema Bundle to the aggregator SDK.
 */
package com.bridania.master.analytics;

import android.os.Bundle;

public final class KruxEvent {

	private Bundle params = new Bundle();

	String page;

	public KruxEvent addParam(String key, String value) {
		this.params.putString(key, value);
		return this;
	}

	public void send() {
		Bundle schema = new Bundle();
		com.tornerix.androidsdk.aggregator.a_2.a(this.page, this.params, schema);
	}
}
