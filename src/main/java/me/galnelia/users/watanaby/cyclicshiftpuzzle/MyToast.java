/*
 * Shows toasts through one shared Toast instance, which later calls reuse by replacing its text
 * and duration instead of creating new ones.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.app.Activity;
import android.widget.Toast;

public class MyToast {
    private static Toast toast = null;
    public static void show(Activity act, CharSequence text, int duration) {
        if (toast == null) {
            // Made with the application context, so the shared Toast keeps no activity alive.
            toast = Toast.makeText(act.getApplicationContext(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }
    /**
     * Resolves the string resource and delegates to the CharSequence overload.
     */
    public static void show(Activity act, int resId, int duration) {
        show(act, act.getResources().getText(resId), duration);
    }
}
