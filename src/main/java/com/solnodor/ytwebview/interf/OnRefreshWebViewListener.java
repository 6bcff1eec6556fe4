/*
 * Declares one no-argument callback, onRefresh, for implementers to supply.
 */
package com.solnodor.ytwebview.interf;

public interface OnRefreshWebViewListener {
	void onRefresh();
}
