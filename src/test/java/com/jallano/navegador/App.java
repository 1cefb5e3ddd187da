/*
 * Helpers shared by the Robolectric tests. They read the app's default SharedPreferences, build
 * the intent the launcher would use, and start MainActivity through its full start-up. The
 * remaining helpers inspect side effects through Robolectric shadows: the posted notification,
 * queued main-looper work, and the input fields of the newest dialog.
 */
package com.jallano.navegador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android's launcher does, and reaches into what it shows. */
final class App {

    static SharedPreferences prefs() {
        // The same default preferences the activities read, so values written here before launch()
        // are seen by the app.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher activity, so the tests also cover which activity the
        // launcher opens.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    static MainActivity launch() {
        // setup() drives create, start, post-create, resume and visible, so work done on resume
        // has already happened when this returns.
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
    }

    /** The quick-access notification that the activity posted at start. */
    static Notification notification(Activity activity) {
        NotificationManager manager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up notification id 1, the id under which the tests expect MainActivity to post.
        return shadowOf(manager).getNotification(1);
    }

    static void idle() {
        // Runs everything queued on the main looper, such as dialog button callbacks and fragment
        // transactions posted by commit().
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text fields of the dialog shown last, in order. */
    static List<EditText> dialogInputs() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<EditText> found = new ArrayList<>();
        // Searches from the decor view because the dialog builder wraps custom views inside its
        // own layout.
        collect(dialog.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<EditText> found) {
        // An EditText is not searched further; the depth-first walk yields fields in layout order,
        // e.g. user before password.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
