/*
 * Gates the preference screen behind a password. onCreate sets the layout and at once shows a
 * dialog, and only its OK button leads on to checkPassword. A match against the stored password,
 * or against the default string resource when none is stored, puts SettingsFragment into the
 * R.id.settings container. A mismatch, the cancel button or dismissing the dialog all finish the
 * activity, so no path shows the settings without the check.
 */
package com.jallano.navegador;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * Settings screen, opened from the notification and from app: links. The settings are shown only
 * after the settings password is typed.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before askPassword, because a successful check later
        // replaces the fragment inside R.id.settings from this layout.
        setContentView(R.layout.settings_activity);
        askPassword();
    }

    private void askPassword() {
        final EditText passwordInput = new EditText(this);
        // Combining the text class with the password variation masks the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Both ways of backing out, the cancel button and dismissing the dialog, finish the
        // activity, so the empty layout is never left on screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.password_titol)
                .setView(passwordInput)
                .setPositiveButton(android.R.string.ok,
                        (d, w) -> checkPassword(passwordInput.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (d, w) -> finish())
                .setOnCancelListener(d -> finish())
                .show();
    }

    private void checkPassword(String typed) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Until a password is saved in the settings, the default one opens them.
        String expected = pref.getString(MyPreferences.PREF_PASSWORD, getString(R.string.password_defecte));
        // Exact, case-sensitive String.equals comparison; typed is never null here because it
        // comes from getText().toString().
        if (typed.equals(expected)) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        } else {
            Toast.makeText(this, R.string.password_incorrecte, Toast.LENGTH_SHORT).show();
            // Finishing on a wrong password means another attempt requires opening the screen
            // again.
            finish();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Builds the hierarchy from root_preferences, whose keys are the MyPreferences
            // constants that the other activities read.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
