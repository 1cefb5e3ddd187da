/*
 * Exercises tabbed mode. With PREF_MULTI on, MainActivity passes its intent on to MultiActivity
 * and finishes, and the setup then starts MultiActivity with that intent. The tests reach each
 * tab's WebView through the pager's adapter and drive the tab long-press menu. They check how page
 * titles become tab labels, how tabs open and close, and that back only moves within the current
 * tab.
 */
package com.jallano.navegador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MultiActivityTest {

    private MultiActivity activity;
    private TabLayout tabs;
    private ViewPager2 pager;
    private WebViewPagerAdapter adapter;

    /** With multi on, the app's start hands over to MultiActivity, which is then started. */
    @Before
    public void startInMultiMode() {
        // Written before launch because MainActivity decides on the hand-over while starting.
        App.prefs().edit()
                .putBoolean(MyPreferences.PREF_MULTI, true)
                .putString(MyPreferences.PREF_URL, "https://intranet.example/")
                .apply();
        MainActivity main = App.launch();
        // Reads the intent MainActivity started, so MultiActivity is built from exactly that
        // intent.
        Intent handedOver = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiActivity.class.getName(), handedOver.getComponent().getClassName());
        assertTrue(main.isFinishing());

        activity = Robolectric.buildActivity(MultiActivity.class, handedOver).setup().get();
        // Lets ViewPager2 attach its first fragment, so that tabWebView(0) is no longer null.
        App.idle();
        tabs = activity.findViewById(R.id.tabLayout);
        pager = activity.findViewById(R.id.viewPager);
        adapter = (WebViewPagerAdapter) pager.getAdapter();
    }

    private WebView tabWebView(int position) {
        // Null while that tab's fragment has not yet created its view, for example before
        // App.idle().
        return adapter.getFragmentAt(position).getWebView();
    }

    /** Long-presses a tab and picks an entry of its menu; returns how many entries it offered. */
    private int chooseFromTabMenu(int tab, int option) {
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performLongClick();
        // The long press above goes through TabLayout's first child, the strip holding one view
        // per tab; the menu it opens must be an AlertDialog with a list.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick runs the list's click listener for that position; App.idle() then runs
        // whatever it posted.
        items.performItemClick(null, option, option);
        App.idle();
        return items.getCount();
    }

    @Test
    public void firstTabLoadsTheAddressAndIsLabelledFromItsTitle() {
        // Unlike MainActivity, the tabbed screen leaves orientation unspecified when no
        // orientation preference is stored.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(1, adapter.getItemCount());
        WebView webView = tabWebView(0);
        assertEquals("https://intranet.example/", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Mi página de inicio");
        // Pins the title-to-label rule: this title must become "Inicio", while a title that is the
        // address itself, or only spaces, shows "…".
        assertEquals("Inicio", tabs.getTabAt(0).getText().toString());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "https://intranet.example/");
        assertEquals("…", tabs.getTabAt(0).getText().toString());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "  ");
        assertEquals("…", tabs.getTabAt(0).getText().toString());
    }

    @Test
    public void tabMenuOpensNewTabsAndClosesTheLastOne() {
        WebViewFragment first = adapter.getFragmentAt(0);
        // On a single tab the menu offers one entry; choosing it opens a tab on the same address
        // and selects it at position 1.
        assertEquals(1, chooseFromTabMenu(0, 0));
        assertEquals(2, adapter.getItemCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("https://intranet.example/", shadowOf(tabWebView(1)).getLastLoadedUrl());

        pager.setCurrentItem(0, false);
        App.idle();
        // With two tabs the menu offers a second entry; choosing it on tab 1 closes that tab and
        // keeps the original fragment at position 0.
        assertEquals(2, chooseFromTabMenu(1, 1));
        assertEquals(1, adapter.getItemCount());
        assertSame(first, adapter.getFragmentAt(0));

        // Closing the only tab is refused, so the count stays at 1.
        activity.closeTab(0);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void backWalksTheCurrentTabsHistoryAndNeverLeaves() {
        WebView webView = tabWebView(0);
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // With no history left, back neither calls goBack nor finishes.
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
