package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.app.Activity;
import android.widget.Toast;

/**
 * Keeps one shared Toast so a new message replaces the one showing instead of queuing behind it.
 */
public class MyToast {
    private static Toast toast = null;
    public static void show(Activity act, CharSequence text, int duration) {
        if (toast == null) {
            // The Toast keeps the activity it was first made with.
            toast = Toast.makeText(act, text, duration);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
    public static void show(Activity act, int resId, int duration) {
        show(act, act.getResources().getText(resId), duration);
    }
}
