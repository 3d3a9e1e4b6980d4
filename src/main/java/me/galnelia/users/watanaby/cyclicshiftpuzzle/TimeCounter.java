/*
 * Counts elapsed game seconds on the main thread and shows them in the time view. start reloads
 * the count from default shared preferences under "timeCount" and posts a runnable that redraws
 * and reposts itself every second. stop cancels the runnable and saves the count, and reset saves
 * zero.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.Locale;

class TimeCounter {
  private int     timeCount;
  private Handler handler = new Handler(Looper.getMainLooper());
  private SharedPreferences sharedPrefs;
  private TextView timeView;

  Runnable runnable = new Runnable() {
    @Override
    public void run() {
      // The shown value is the count before this tick's increment. Example: 3725 seconds gives 5
      // s, 62 % 60 = 2 min and 1 h, shown as 01:02:05; below one hour the hours field is dropped.
      int sec = timeCount % 60;
      int min = (timeCount / 60) % 60;
      int hou = (timeCount / 60) / 60;
      String text;
      if (hou == 0)
        text =  String.format(Locale.getDefault(),"%02d:%02d", min, sec);
      else
        text =  String.format(Locale.getDefault(),"%02d:%02d:%02d", hou, min, sec);
      timeView.setText(text);
      handler.postDelayed(this, 1000);
      timeCount++;
    }
  };

  TimeCounter(Activity act) {
    sharedPrefs = PreferenceManager.getDefaultSharedPreferences(act);
    timeView = act.findViewById(R.id.time_view);
  }

  void start() {
    timeCount = sharedPrefs.getInt("timeCount", 0);
    handler.post(runnable);
  }
  void stop() {
    handler.removeCallbacks(runnable);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putInt("timeCount", timeCount);
    editor.apply();
  }
  void reset() {
    timeCount = 0; // reset
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putInt("timeCount", timeCount);
    editor.apply();
  }
}
