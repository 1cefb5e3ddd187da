/*
 * Runs a tabbed browser: a ViewPager2 shows one WebViewFragment per tab through
 * WebViewPagerAdapter, and a TabLayoutMediator keeps the TabLayout tabs in step with the pages.
 * The adapter holds the list of tabs; addNewTab and closeTab change it, notify it, move the
 * selection and then relabel the tabs through processTitle. Fragments report title changes through
 * onTabTitleChanged, and long-pressing a tab opens a dialog to add a tab or to close the last one.
 */
package com.jallano.navegador;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class MultiActivity extends AppCompatActivity implements TabTitleListener {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private WebViewPagerAdapter adapter;
    /**
     * Guards the adapter observer so that it is registered only once per activity.
     */
    private boolean tabObserverRegistered;

    @Override
    public void onTabTitleChanged(WebViewFragment fragment, String newTitle) {
        int position = adapter.getPositionOf(fragment);
        // A position of -1 means the fragment is not in the adapter, so there is no tab to
        // relabel.
        if (position == -1) return;

        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.setText(processTitle(newTitle));
        }
    }

    /**
     * Reduces a page title to a short tab label: the last word with its first letter capitalized,
     * so "Inicio del portal" gives "Portal"; null, blank or URL-like titles give the ellipsis.
     */
    private String processTitle(String rawTitle) {
        String fallback = "…";
        if (rawTitle == null || rawTitle.trim().isEmpty()) {
            return fallback;
        }

        try {
            Uri uri = Uri.parse(rawTitle);
            if (uri.getScheme() != null || uri.getHost() != null) {
                return fallback; // parece una URL
            }
        } catch (Exception ignored) {}

        // No parece una URL → extraer última palabra
        String[] words = rawTitle.trim().split("\\s+");
        // The title was trimmed and is not blank, so the split yields at least one word.
        String lastWord = words[words.length - 1];
        return capitalizeFirstLetter(lastWord);
    }

    private String capitalizeFirstLetter(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        adapter = new WebViewPagerAdapter(this);
        viewPager.setAdapter(adapter);

        // Each new tab starts labelled "..." until refreshTitles or a title callback replaces the
        // label.
        new TabLayoutMediator(tabLayout, viewPager, (tab, pos) -> tab.setText("..."))
                .attach();

        setTabLongClickListener();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String initialUrl = pref.getString(MyPreferences.PREF_URL, null);
        // The first tab opens the saved start URL, which may be null.
        addNewTab(initialUrl);
    }

    @Override
    public void onBackPressed() {
        int currentPosition = viewPager.getCurrentItem();
        WebViewFragment fragment = adapter.getFragmentAt(currentPosition);
        if (fragment != null) {
            WebView webView = fragment.getWebView();
            // Back never closes this activity; on a tab's first page it does nothing.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    public void addNewTab(String url) {
        WebViewFragment fragment = WebViewFragment.newInstance(url);
        adapter.addFragment(fragment);
        // The new fragment was appended, so its index is the count minus one; the pager then
        // scrolls to it.
        adapter.notifyItemInserted(adapter.getItemCount() - 1);
        viewPager.setCurrentItem(adapter.getItemCount() - 1, true);
        refreshTitles();
        setTabLongClickListener();
    }

    public void closeTab(int position) {
        // The last remaining tab is never closed.
        if (adapter.getItemCount() > 1) {
            adapter.removeFragment(position);
            adapter.notifyItemRemoved(position);
            // Selection moves to the previous tab: closing position 2 selects 1, and closing
            // position 0 selects 0.
            viewPager.setCurrentItem(Math.max(0, position - 1), true);
            refreshTitles();
        }
    }

    private void setTabLongClickListener() {
        // Posted so that the tab views exist before listeners are attached; the code takes the
        // TabLayout's first child as the container holding one view per tab.
        tabLayout.post(() -> {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    int position = i;
                    ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(position)
                            .setOnLongClickListener(v -> {
                                showTabOptions(position);
                                return true;
                            });
                }
            }
        });

        // Registered once: this method runs again for every new tab and from the observer itself.
        if (!tabObserverRegistered) {
            tabObserverRegistered = true;
            // onChanged fires only for whole data-set changes; insertions are covered because
            // addNewTab calls this method itself.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    setTabLongClickListener();
                }
            });
        }
    }

    private void showTabOptions(int position) {

        final String[] allOptions = {
                getString(R.string.new_tab),
                getString(R.string.close_tab)
        };

        final String[] newTabOnly = {
                getString(R.string.new_tab)
        };

        // Close is offered only on the last tab and only when there are two or more tabs; with
        // three tabs, position 2 gets both options and positions 0 and 1 get only the new-tab
        // option.
        final String[] optionsToShow = (adapter.getItemCount() == 1 ||
                position < adapter.getItemCount() - 1) ? newTabOnly : allOptions;

        new AlertDialog.Builder(this)
                .setTitle(R.string.options)
                .setItems(optionsToShow, (dialog, which) -> {
                    // The value of which indexes optionsToShow, so with the one-item list only
                    // case 0 can occur.
                    switch (which) {
                        case 0:
                            SharedPreferences pref =
                                    PreferenceManager.getDefaultSharedPreferences(MultiActivity.this);
                            String initialUrl = pref.getString(MyPreferences.PREF_URL, null);
                            addNewTab(initialUrl);
                            break;
                        case 1:
                            closeTab(position);
                            break;
                    }
                })
                .show();
    }

    public void refreshTitles() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // A tab whose fragment has no WebView yet keeps its current label.
            if (tab != null && adapter.getFragmentAt(i).getWebView() != null) {
                String raw = adapter.getFragmentAt(i).getWebView().getTitle();
                tab.setText(processTitle(raw));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default means no saved choice, which maps to UNSPECIFIED and lets the system
        // pick, whereas MainActivity defaults to portrait.
        String orientation = pref.getString(MyPreferences.PREF_ORIENTACIO, "");
        if (orientation.equals(MyPreferences.ORIENTACIO_HORITZONAL)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equals(MyPreferences.ORIENTACIO_VERTICAL)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
