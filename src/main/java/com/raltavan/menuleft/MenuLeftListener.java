/*
 * Callbacks fired for a tapped listed app and for server account info.
 */
package com.raltavan.menuleft;

import com.privoza.networklibs.core.model.MoreApp;

public interface MenuLeftListener {
	public void onMoreAppSelected(MoreApp info);

	public void onAccountChanged(String account);
}
