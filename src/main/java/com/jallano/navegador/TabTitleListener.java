/*
 * Callback through which a WebViewFragment reports a new title, so MultiActivity can relabel the
 * matching tab.
 */
package com.jallano.navegador;

public interface TabTitleListener {
    void onTabTitleChanged(WebViewFragment fragment, String newTitle);
}
