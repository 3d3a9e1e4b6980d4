/*
 * Lets the user enter the board's column, row and shuffle counts and returns them to the caller as
 * an activity result. onCreate fills the fields from the default SharedPreferences, falling back
 * to 3, 3 and 2. OK validates, saves and returns the values under the keys columns, rows and
 * shuffles with RESULT_OK, while Cancel returns RESULT_CANCELED with no data. Both paths close
 * through finishAct, which first hides the keyboard.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

public class InputParamsActivity extends AppCompatActivity implements View.OnClickListener {

    static String logTag = "CSP-InParamsAct";

    Button okButton = null;
    Button cancelButton = null;
    EditText columnsEditText = null;
    EditText rowsEditText = null;
    EditText shufflesEditText = null;
    /**
     * Shared by loading, parsing and saving; saveParamsToPref writes whatever these fields hold
     * when it is called.
     */
    int columns, rows, shuffles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_params);

        okButton = findViewById(R.id.param_ok);
        okButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.param_cancel);
        cancelButton.setOnClickListener(this);

        columnsEditText = findViewById(R.id.param_columns);
        rowsEditText = findViewById(R.id.param_rows);
        shufflesEditText = findViewById(R.id.param_shuffles);
        loadParamsFromPref();
        columnsEditText.setText(String.valueOf(columns));
        rowsEditText.setText(String.valueOf(rows));
        shufflesEditText.setText(String.valueOf(shuffles));
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // A parse failure, such as an empty or non-numeric field, lands in the catch and shows
            // the same toast as an out-of-range value, leaving the screen open.
            try {
                columns = Integer.parseInt(columnsEditText.getText().toString());
                rows = Integer.parseInt(rowsEditText.getText().toString());
                shuffles = Integer.parseInt(shufflesEditText.getText().toString());
                // Accepted ranges are 2 to 9 columns and rows and 0 to 99 shuffles; e.g. 10
                // columns or 100 shuffles is rejected. Preferences are written only after this
                // check passes.
                if (2 <= columns && columns <= 9 && 2 <= rows && rows <= 9 &&
                    0 <= shuffles && shuffles <= 99
                ) {
                    saveParamsToPref();
                    bundle.putInt("columns", columns);
                    bundle.putInt("rows", rows);
                    bundle.putInt("shuffles", shuffles);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finishAct();
                } else {
                    Toast.makeText(this, "Invalid value", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this, "Invalid value", Toast.LENGTH_LONG).show();
            }
        }
        else if (v == cancelButton) {
            this.setResult(Activity.RESULT_CANCELED);
            finishAct();
        }
    }

    private void saveParamsToPref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("columns", columns);
        editor.putInt("rows", rows);
        editor.putInt("shuffles", shuffles);
        editor.apply();
    }

    private void loadParamsFromPref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        columns = pref.getInt("columns", 3);
        rows = pref.getInt("rows", 3);
        shuffles = pref.getInt("shuffles", 2);
    }

    private void finishAct() {
        // The keyboard is hidden only when some view has focus, since the window token is taken
        // from the focused view.
        if (this.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
            );
        }

        // finish runs about 10 ms later on the main thread, after the request to hide the keyboard
        // has been sent.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputParamsActivity.this.finish();
            }
        }, 10);
    }
}
