/*
 * Drives the puzzle screen. onCreate builds a board model, a board view and a time counter;
 * onResume restores saved board and time state and onPause saves them. A drag on the board picks a
 * direction once the finger travels more than 10 pixels, moves one row or column live through the
 * view, and on release records the shift in the model, refreshes the move count and tests for a
 * sorted board. Undo pops recorded shifts and animates them, counting extra taps while an
 * animation runs. The New button opens a parameter screen whose result replaces the model with a
 * shuffled board.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

public class MainActivity
  extends     AppCompatActivity
  implements  View.OnClickListener
{
  static String logTag = "CSP-MainAct";
  BoardModel    boardModel;
  BoardView     boardView;
  TimeCounter   timeCounter;
  Button        newButton;
  Button        undoButton;
  Billing       billing;

  ValueAnimator animator;

  /**
   * Null until a drag's direction is decided, then true for a row drag and false for a column
   * drag; every press inside the board resets it to null.
   */
  Boolean shiftHorizontal = null;
  int  touchDownColumn;
  int  touchDownRow;
  float touchDownX;
  float touchDownY;
  /**
   * Offset of the press point from the top-left corner of the pressed tile. It is subtracted from
   * later touch positions so the dragged line keeps the same grip point under the finger.
   */
  float inTileX = 0;
  float inTileY = 0;
  /**
   * Set when a press lands outside the board, so the move and release events of that gesture are
   * dropped.
   */
  Boolean ignoreTouch = false;
  ActivityResultLauncher<Intent> inputParamActivityResultLauncher;

  /**
   * Undo taps that arrived while the undo animator was running. Each finished animation replays
   * one of them, and a sorted board clears them all.
   */
  private int countOfPendingAnimation = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    boardModel = new BoardModel(this, 3, 3);
    boardView = new BoardView(this);
    timeCounter = new TimeCounter(this);

    newButton = findViewById(R.id.button_new);
    undoButton = findViewById(R.id.button_undo);
    newButton.setOnClickListener(this);
    undoButton.setOnClickListener(this);

    billing = new Billing(this);

    registerInputParamActivityResultLauncher();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Board and time state come back from preferences here, matching the saves in onPause.
    boardModel.loadBoardInfoFromPref();
    timeCounter.start();
    billing.hideAdViewIfOwned();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);

    // Only gaining focus does anything. Passing false shows the solved hint without the
    // congratulations line, because no move was just made.
    if (hasFocus != true) return;

    boardView.makeTiles();
    checkAndShowSuccess(false);
    updateMovesCount();
  }

  @Override
  public void onClick(View v)
  {
    if (v == undoButton)
    {
      execUndoAction();
    }
    else if (v == newButton)
    {
      startInputParamActivityForResult();
    }
  }

  void registerInputParamActivityResultLauncher() {
    inputParamActivityResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
          @Override
          public void onActivityResult(ActivityResult result)
          {
            // Only an OK result that carries extras replaces the board; a cancelled result keeps
            // the current game.
            if (result.getResultCode() == Activity.RESULT_OK)
            {
              Intent data = result.getData();
              Bundle extras = data.getExtras();
              if (extras == null)
              {
                return;
              }
              // Bundle.getInt returns 0 for any key that is missing.
              int columns = extras.getInt("columns");
              int rows = extras.getInt("rows");
              int shuffles = extras.getInt("shuffles");

              // Create new board and shuffle it
              boardModel = new BoardModel(MainActivity.this, columns, rows);
              boardModel.shuffles(shuffles);
              // Saved board info is removed and the timer is zeroed, so the new board starts at
              // 00:00 instead of resuming the old game's state.
              boardModel.removeBoardInfoInPref();
              timeCounter.reset();
            }
          }
        });
  }

  void startInputParamActivityForResult()
  {
    Intent intent = new Intent(this, InputParamsActivity.class);
    inputParamActivityResultLauncher.launch(intent);
  }

  @Override
  protected void onPause()
  {
    // Saving happens before super.onPause and pairs with the load in onResume; stop also stores
    // the elapsed seconds.
    boardModel.saveBoardInfoToPref();
    timeCounter.stop();
    super.onPause();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (billing != null) {
      billing.endConnection();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    if (id == R.id.action_help)
    {
      String url = getString(R.string.help_url);
      startWebViewActivity(url);
    }
    else if (id == R.id.action_version)
    {
      showVersionDialog();
    }
    else
    if (id ==  R.id.menu_remove_ads)
    {
      billing.beginPurchaseProcedure();
    }
    // Every item, handled or not, still falls through to the superclass, and its result is
    // returned.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Coordinates are made relative to the board's top-left corner before they are mapped to a
    // column and row.
    float touchX = event.getX() - boardView.baseLeft;
    float touchY = event.getY() - boardView.baseTop;
    int column = boardView.xToColumn(touchX);
    int row = boardView.yToRow(touchY);

    switch (event.getAction())
    {
      case MotionEvent.ACTION_DOWN:
        // A press outside countX by countY tiles marks the whole gesture as ignored. Example: with
        // 3 columns of 100-pixel tiles, touchX 310 is outside.
        if (touchX < 0.0f
            || touchX > boardView.tileWidth * boardModel.countX
            || touchY < 0.0f
            || touchY > boardView.tileHeight * boardModel.countY)
        {
          // Out of board
          ignoreTouch = true;
          break;
        }

        // The model's saveNumbersOnTiles runs on every press inside the board, before any drag
        // moves tiles.
        boardModel.saveNumbersOnTiles();
        ignoreTouch = false;
        touchDownColumn = column;
        touchDownRow = row;
        inTileX = touchX - boardView.columnToX(column);
        inTileY = touchY - boardView.rowToY(row);
        // The int cast truncates to whole pixels before the values are stored as floats.
        touchDownX = (int)touchX;
        touchDownY = (int)touchY;
        shiftHorizontal = null;
        break;
      case MotionEvent.ACTION_MOVE:
        if (ignoreTouch)
        {
          break;
        }

        // The direction is fixed once, as soon as the finger has moved more than 10 pixels on
        // either axis, and the larger axis wins, with ties going vertical. Example: 12 right and
        // 12 down chooses vertical.
        if (shiftHorizontal == null)
        {
          float xDistance = Math.abs(touchDownX - touchX);
          float yDistance = Math.abs(touchDownY - touchY);
          if (xDistance > 10.0f || yDistance > 10.0f)
          {
            if (xDistance > yDistance)
            {
              shiftHorizontal = true;
            }
            else
            {
              shiftHorizontal = false;
            }
          }
        }

        // Nothing moves until a direction is chosen. The position passed is the touch minus the
        // grip offset, which is where the gripped tile's edge should sit.
        if (shiftHorizontal != null && shiftHorizontal)
        {
          boardView.shiftHorizontal(touchDownColumn, touchDownRow, touchX - inTileX);
        }
        else if (shiftHorizontal != null)
        {
          boardView.shiftVertical(touchDownColumn, touchDownRow, touchY - inTileY);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (ignoreTouch)
        {
          break;
        }

        // Tiles are aligned on every release, but a shift is recorded only when a direction was
        // chosen. A tap that travels 10 pixels or less adds no move.
        boardView.updateAndAlignTiles();
        if (shiftHorizontal != null)
        {
          // The model receives the start cell and the cell under the release point.
          boardModel.pushShiftState(shiftHorizontal, touchDownColumn, touchDownRow, boardView.xToColumn(touchX), boardView.yToRow(touchY));
          updateMovesCount();
          checkAndShowSuccess(true);
        }

        break;
    }

    return super.onTouchEvent(event);
  }

  /**
   * On a sorted board this shows a yellow snackbar, optionally with a congratulations line,
   * colours the tiles as solved, stops the timer and drops queued undo taps. Otherwise it clears
   * the solved colour.
   */
  void checkAndShowSuccess(Boolean showCongratulations)
  {
    if (boardModel.isSorted())
    {
      String msg = "";
      if (showCongratulations)
      {
        msg = getString(R.string.congratulations) + '\n';
      }
      msg += getString(R.string.touch_new_button);

      showSnackBar(boardView.baseView, msg);

      boardView.showSuccessColor(true);

      timeCounter.stop();

      // Clearing the queue stops a chain of replayed undos once it reaches a sorted board, because
      // the animation end listener checks this count after calling here.
      countOfPendingAnimation = 0;
    }
    else
    {
      boardView.showSuccessColor(false);
    }
  }

  private void showSnackBar(View view, String msg) {
    final Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
    View snackBarView = snackbar.getView();
    snackBarView.setBackgroundColor(Color.YELLOW);
    // The text view is looked up by the Material library's own id so it can be recoloured black
    // against the yellow background.
    TextView snackText = snackBarView.findViewById(com.google.android.material.R.id.snackbar_text);
    snackText.setTextColor(Color.BLACK);
    snackbar.show();
  }

  void execUndoAction()
  {
    // While an animation is running the tap is only counted; the end listener replays it later,
    // and each replay consumes one count here.
    if (animator != null && animator.isStarted())
    {
      countOfPendingAnimation++;
      return;
    }
    if (countOfPendingAnimation > 0)
    {
      countOfPendingAnimation--;
    }

    animateUndoAction();
    updateMovesCount();
  }

  private void animateUndoAction() {
    // The last recorded shift is popped before animating; a counts of 0 returns without animating.
    ShiftParams params = boardModel.popShiftState();
    final int isHorizontal  = params.isHorizontal;
    final int position      = params.position;
    final int counts        = params.counts;
    int countX        = boardModel.countX;
    int countY        = boardModel.countY;
    if (counts == 0)
    {
      return;
    }

    // A shift of counts tiles is undone by moving the line forward by the rest of the cycle.
    // Example: with 4 columns, a row recorded with counts 1 animates 3 tile widths, which on a
    // cyclic row ends where a shift back by 1 would.
    if (isHorizontal == 1)
    {
      animator = ValueAnimator.ofInt(0, (countX - counts) * boardView.tileWidth);
    }
    else
    {
      animator = ValueAnimator.ofInt(0, (countY - counts) * boardView.tileHeight);
    }
    animator.setDuration(500);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      @Override
      public void onAnimationUpdate(ValueAnimator animation)
      {
        int shift = (Integer) animation.getAnimatedValue();
        if (isHorizontal == 1)
        {
          // A horizontal undo drags row position from column 0, and a vertical undo drags column
          // position from row 0.
          boardView.shiftHorizontal(0, position, shift);
        }
        else
        {
          boardView.shiftVertical(position, 0, shift);
        }
      }
    });
    animator.start();
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        boardView.updateAndAlignTiles();
        checkAndShowSuccess(false);
        // A queued tap is replayed 10 ms later through the main looper, so it runs after this end
        // callback has returned.
        if (countOfPendingAnimation > 0) {
          Handler mainHandler = new Handler(Looper.getMainLooper());
          mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              execUndoAction();
            }
          }, 10);
        }
      }
    });
  }

  void updateMovesCount()
  {
    // The displayed count is the size of the model's historyStack.
    int moves = boardModel.historyStack.size();
    TextView textView = findViewById(R.id.moves_view);
    textView.setText(String.valueOf(moves));
  }

  void startWebViewActivity(String urlStr)
  {
    Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("webPage", urlStr);
    startActivity(intent);
  }

  void showVersionDialog()
  {
    DialogFragment newFragment = new VersionDialog();
    Bundle bundle = new Bundle();
    // The version name travels in the fragment's arguments, and onCreateDialog reads it back under
    // the same key.
    bundle.putString("version_name", getVersionName());
    newFragment.setArguments(bundle);
    newFragment.show(getSupportFragmentManager(), "version_dialog");
  }

  public static class VersionDialog
    extends  DialogFragment
  {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      Activity hostActivity = this.getActivity();
      String version_name = getArguments().getString("version_name");
      AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
      builder.setTitle(hostActivity.getString(R.string.app_name));
      builder.setMessage(hostActivity.getString(R.string.version) + " " + version_name
                         + "\n" + hostActivity.getString(R.string.refer_changelog)
                         + "\n\n" + hostActivity.getString(R.string.copyright));
      builder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener()
                                {
                                  @Override
                                  public void onClick(DialogInterface dialog, int id) {}
                                });
      return builder.create();
    }
  }

  private String getVersionName()
  {
    PackageManager packageManager = getPackageManager();
    PackageInfo packageInfo;
    // An empty string is returned if the package lookup fails, after the error is logged.
    String versionName = "";
    try
    {
      packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
      versionName = packageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e(logTag, "Cannot get version name" + e.toString());
    }
    return versionName;
  }
}
