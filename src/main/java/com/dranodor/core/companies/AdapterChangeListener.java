/*
 * Callback interface declaring a single method, onExit, with no arguments or result.
 */
package com.dranodor.core.companies;

public interface AdapterChangeListener {
	public void onExit();
}
