/*
 * Checks the password gate of SettingsActivity end to end. openWithPassword opens the screen with
 * the exact intent inside MainActivity's notification, types into the password dialog and confirms
 * it. The tests then look for the fragment in R.id.settings: present means the settings opened,
 * null means they were refused. One test also edits the address and relaunches MainActivity,
 * showing that both screens share the same preferences.
 */
package com.jallano.navegador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Starts SettingsActivity as the notification's tap does and answers its password dialog. */
    private static SettingsActivity openWithPassword(String password) {
        // Launching MainActivity posts the notification; the saved intent inside its PendingIntent
        // is what a tap would send.
        Intent intent = shadowOf(App.notification(App.launch()).contentIntent).getSavedIntent();
        SettingsActivity activity =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog must already be showing right after setup, before any input.
        assertTrue(dialog.isShowing());
        // The password dialog's only text field.
        App.dialogInputs().get(0).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the fragment commit from checkPassword, so findFragmentById then sees the result.
        App.idle();
        return activity;
    }

    private static String defaultPassword() {
        // Read from the same string resource that SettingsActivity falls back to when no password
        // is stored.
        return RuntimeEnvironment.getApplication().getString(R.string.password_defecte);
    }

    private static PreferenceFragmentCompat settings(SettingsActivity activity) {
        return (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    @Test
    public void defaultPasswordOpensTheSettingsThatMainActivityThenReads() {
        SettingsActivity activity = openWithPassword(defaultPassword());
        PreferenceFragmentCompat fragment = settings(activity);

        // Five preferences in all; the checks below find orientation, the two switches and the
        // password by their MyPreferences keys, and the address is edited further down.
        assertEquals(5, fragment.getPreferenceScreen().getPreferenceCount());
        ListPreference orientacio = fragment.findPreference(MyPreferences.PREF_ORIENTACIO);
        // The entry values are in this order: horizontal first, then vertical.
        assertEquals(MyPreferences.ORIENTACIO_HORITZONAL, orientacio.getEntryValues()[0]);
        assertEquals(MyPreferences.ORIENTACIO_VERTICAL, orientacio.getEntryValues()[1]);
        assertTrue(fragment.findPreference(MyPreferences.PREF_SORTIR_ENRERE) instanceof SwitchPreferenceCompat);
        assertTrue(fragment.findPreference(MyPreferences.PREF_MULTI) instanceof SwitchPreferenceCompat);
        assertTrue(fragment.findPreference(MyPreferences.PREF_PASSWORD) instanceof EditTextPreference);

        ((EditTextPreference) fragment.findPreference(MyPreferences.PREF_URL)).setText("https://nova.example/");
        WebView webView = App.launch().findViewById(R.id.myWebView);
        assertEquals("https://nova.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void onlyTheStoredPasswordOpensTheSettings() {
        // Once a password is stored, the default one no longer opens the settings.
        App.prefs().edit().putString(MyPreferences.PREF_PASSWORD, "secret").apply();

        SettingsActivity refused = openWithPassword(defaultPassword());
        // Refused: no fragment is added and the activity finishes.
        assertNull(settings(refused));
        assertTrue(refused.isFinishing());

        assertNotNull(settings(openWithPassword("secret")));
    }

    @Test
    public void emptyPasswordShowsTheErrorAndOpensNothing() {
        SettingsActivity activity = openWithPassword("");
        // An empty entry gets the same error toast as a wrong one.
        assertEquals(activity.getString(R.string.password_incorrecte), ShadowToast.getTextOfLatestToast());
        assertNull(settings(activity));
        assertTrue(activity.isFinishing());
    }
}
