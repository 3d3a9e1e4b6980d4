/*
 * Drives MainActivity through Robolectric as a user would: drags on the board, taps buttons and
 * menu items, pauses, resumes and restarts, then checks the tile order in boardModel, the move and
 * time texts and the ad band. Posted and delayed main-looper work runs only when a test idles the
 * looper, so the clock and animations advance by the idle calls. Billing and ads come from the
 * in-memory stubs, whose static state resetBilling restores after every test.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final List<Integer> SOLVED = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9);
    /**
     * The solved board after row 0 moves one place right, with the 3 wrapped round to the front.
     */
    private static final List<Integer> ROW_0_RIGHT = Arrays.asList(3, 1, 2, 4, 5, 6, 7, 8, 9);

    private ActivityController<MainActivity> controller;
    private MainActivity act;

    @Before
    public void startApp() {
        // setup takes the activity through create, start and resume; focus is then given by hand
        // and the looper drained so startup work is done first.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        act.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void resetBilling() {
        // The stub store, its payment switch and Billing.isOwned are all static, so without this a
        // purchase from one test would carry into the next.
        BillingClient.setPaymentForTest(false);
        Billing.isOwned = true;
    }

    private void closeAndStartAgain() {
        // A new activity after destroy has only what was saved to storage, which is how the tests
        // see the board survive a restart.
        controller.pause().stop().destroy();
        startApp();
    }

    private void pauseAndResume() {
        // An empty editor changes nothing, so this overload only pauses, resumes and drains the
        // looper.
        pauseAndResume(PreferenceManager.getDefaultSharedPreferences(act).edit());
    }

    /** Resumes with the saved values that edits, made while the app is paused, change. */
    private void pauseAndResume(SharedPreferences.Editor edits) {
        controller.pause();
        edits.commit();
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    private void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private String text(int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void touch(int action, float x, float y) {
        // The event goes straight to the activity's onTouchEvent, not through the view tree, and
        // is recycled once handled.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        act.onTouchEvent(event);
        event.recycle();
    }

    /** Drags the tile at (column, row) by the given numbers of tiles, in four steps. */
    private void drag(int column, int row, int columns, int rows) {
        BoardView view = act.boardView;
        // Starts at the tile's centre: with baseLeft 0 and tileWidth 100, column 1 starts at x =
        // 150.
        float x = view.baseLeft + (column + 0.5f) * view.tileWidth;
        float y = view.baseTop + (row + 0.5f) * view.tileHeight;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Moves at a quarter, half, three quarters and the whole offset: one column right with
        // tileWidth 100 passes x + 25, 50, 75 and 100 before ACTION_UP at x + 100.
        for (int step = 1; step <= 4; step++) {
            touch(MotionEvent.ACTION_MOVE,
                  x + columns * view.tileWidth * step / 4f, y + rows * view.tileHeight * step / 4f);
        }
        touch(MotionEvent.ACTION_UP,
              x + columns * view.tileWidth, y + rows * view.tileHeight);
        // 10 ms of looper time lets work posted by the release run before the board is checked.
        idle(10);
    }

    private boolean adShows() {
        View adView = act.findViewById(R.id.ad_view);
        // The stub AdView shows "Ad" only after loadAd, so this tells a loaded visible band from
        // an empty or hidden one.
        return adView.getVisibility() == View.VISIBLE && "Ad".contentEquals(text(R.id.ad_view));
    }

    @Test
    public void startShowsTheSolvedBoardAndTheAd() {
        assertEquals("Cyclic Shift Puzzle", act.getSupportActionBar().getTitle());
        assertEquals(SOLVED, act.boardModel.numbersOnTile);
        // One child view per tile, 3 × 3 = 9.
        assertEquals(9, act.boardView.baseView.getChildCount());
        assertEquals("0", text(R.id.moves_view));
        assertEquals("00:00", text(R.id.time_view));
        assertTrue(adShows());
    }

    @Test
    public void dragShiftsARowOrAColumnAndCountsTheMove() {
        drag(0, 0, 1, 0);
        assertEquals(ROW_0_RIGHT, act.boardModel.numbersOnTile);
        assertEquals("1", text(R.id.moves_view));

        // Dragging the top middle tile down shifts column 1, then 1 5 8, to 8 1 5.
        drag(1, 0, 0, 1);
        assertEquals(Arrays.asList(3, 8, 2, 4, 1, 6, 7, 5, 9), act.boardModel.numbersOnTile);
        assertEquals("2", text(R.id.moves_view));
    }

    @Test
    public void tapInsideTenPixelsChangesNothing() {
        BoardView view = act.boardView;
        float x = view.baseLeft + view.tileWidth / 2f;
        float y = view.baseTop + view.tileHeight / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // The offset (6, 8) lies exactly 10 pixels from the touch-down point, yet neither board
        // nor history changes.
        touch(MotionEvent.ACTION_MOVE, x + 6, y + 8);
        touch(MotionEvent.ACTION_UP, x + 6, y + 8);
        assertEquals(SOLVED, act.boardModel.numbersOnTile);
        assertEquals(0, act.boardModel.historyStack.size());
    }

    @Test
    public void solvingMoveCongratulatesAndStopsTheClock() {
        drag(0, 0, 1, 0);
        pauseAndResume();
        idle(2000);
        // After one move, a resume and two seconds, the first tile is not blue, as the board is
        // unsolved.
        assertNotEquals(Color.BLUE,
                        ((TextView) act.boardView.baseView.getChildAt(0)).getCurrentTextColor());

        // Dragging the right tile of row 0 one column left undoes the first move and solves the
        // board.
        drag(2, 0, -1, 0);
        assertEquals(SOLVED, act.boardModel.numbersOnTile);
        TextView snackbarText = act.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(snackbarText.getText().toString().startsWith("Congratulations"));
        assertEquals(Color.BLUE,
                     ((TextView) act.boardView.baseView.getChildAt(0)).getCurrentTextColor());
        // Solving turns the first tile blue and stops the clock, so the time text is the same
        // three seconds later.
        String time = text(R.id.time_view);
        idle(3000);
        assertEquals(time, text(R.id.time_view));
    }

    @Test
    public void undoTakesMovesBackAndQueuesTapsDuringTheAnimation() {
        drag(0, 0, 1, 0);
        drag(0, 0, 0, 1);
        View undo = act.findViewById(R.id.button_undo);
        undo.performClick();
        // The second tap comes before the first undo has had looper time; both moves are undone
        // after 2 seconds, so it was queued, not dropped.
        undo.performClick();
        idle(2000);
        assertEquals(SOLVED, act.boardModel.numbersOnTile);
        assertEquals("0", text(R.id.moves_view));

        // With the history empty, a further undo leaves board and move count alone.
        undo.performClick();
        idle(1000);
        assertEquals(SOLVED, act.boardModel.numbersOnTile);
        assertEquals("0", text(R.id.moves_view));
    }

    private InputParamsActivity openParams() {
        // Robolectric records the started intent instead of opening the screen, so the test pauses
        // this activity and builds InputParamsActivity from that intent itself.
        act.findViewById(R.id.button_new).performClick();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(InputParamsActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause();
        return Robolectric.buildActivity(InputParamsActivity.class, intent).setup().get();
    }

    private void returnResult(InputParamsActivity params, int buttonId) {
        params.findViewById(buttonId).performClick();
        idle(20);
        assertTrue(params.isFinishing());
        // The result is handed back by hand, then resume and focus follow as when the system
        // returns to this screen.
        shadowOf(act).receiveResult(params.getIntent(),
                shadowOf(params).getResultCode(), shadowOf(params).getResultIntent());
        controller.resume();
        act.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newGameMakesABoardOfTheChosenSize() {
        drag(0, 0, 1, 0);
        InputParamsActivity params = openParams();
        EditText columns = params.findViewById(R.id.param_columns);
        EditText rows = params.findViewById(R.id.param_rows);
        EditText shuffles = params.findViewById(R.id.param_shuffles);
        assertEquals("3 3 2", columns.getText() + " " + rows.getText() + " " + shuffles.getText());
        returnResult(params, R.id.param_cancel);
        // Cancel leaves the dragged board as it was.
        assertEquals(ROW_0_RIGHT, act.boardModel.numbersOnTile);

        params = openParams();
        ((EditText) params.findViewById(R.id.param_columns)).setText("4");
        ((EditText) params.findViewById(R.id.param_shuffles)).setText("5");
        returnResult(params, R.id.param_ok);
        // 4 columns with rows left at 3 give 12 tiles; the move count starts at the 5 shuffles and
        // the clock at 00:00.
        assertEquals(4, act.boardModel.countX);
        assertEquals(3, act.boardModel.countY);
        assertEquals(12, act.boardView.baseView.getChildCount());
        assertEquals("5", text(R.id.moves_view));
        assertEquals("00:00", text(R.id.time_view));
    }

    @Test
    public void clockTicksStopsOnPauseAndGoesOnAfterResume() {
        drag(0, 0, 1, 0);
        pauseAndResume();
        String first = text(R.id.time_view);
        idle(3000);
        assertEquals("00:04", text(R.id.time_view));
        // The time reads 00:01 right after the resume, and three seconds of looper time take it to
        // 00:04.
        assertEquals("00:01", first);

        controller.pause();
        idle(5000);
        assertEquals("00:04", text(R.id.time_view));
        controller.resume();
        ShadowLooper.idleMainLooper();
        // Paused, five seconds pass with no tick; after resume the text is one second on.
        assertEquals("00:05", text(R.id.time_view));
    }

    @Test
    public void clockShowsHoursFromAnHour() {
        pauseAndResume(PreferenceManager.getDefaultSharedPreferences(act).edit()
                .putInt("timeCount", 3725));
        // 3725 seconds is 1 h 2 min 5 s, shown with an hours field, unlike the mm:ss form below an
        // hour.
        assertEquals("01:02:05", text(R.id.time_view));
    }

    @Test
    public void boardAndHistoryAreKeptWhenTheAppStartsAgain() {
        drag(0, 0, 1, 0);
        closeAndStartAgain();
        assertEquals(ROW_0_RIGHT, act.boardModel.numbersOnTile);
        assertEquals("1", text(R.id.moves_view));
    }

    @Test
    public void brokenSavedHistoryLeavesNoHistory() {
        // The saved history holds a value that is not a number; the board still loads from
        // "numbers" while the history stays empty.
        pauseAndResume(PreferenceManager.getDefaultSharedPreferences(act).edit().putString("boardInfo",
                "{\"countX\":3,\"countY\":3,\"numbers\":[3,1,2,4,5,6,7,8,9],\"history\":[101,\"x\"]}"));
        assertEquals(ROW_0_RIGHT, act.boardModel.numbersOnTile);
        assertEquals(0, act.boardModel.historyStack.size());
    }

    @Test
    public void helpOpensTheHelpPage() {
        shadowOf(act).clickMenuItem(R.id.action_help);
        Intent intent = shadowOf(act).getNextStartedActivity();
        // The help item's intent builds WebViewActivity, whose content holds only the WebView; its
        // shadow reports the asset page it loaded.
        Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ViewGroup content = web.findViewById(android.R.id.content);
        assertEquals("file:///android_asset/help.html",
                     shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void versionShowsTheVersionName() {
        shadowOf(act).clickMenuItem(R.id.action_version);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cyclic Shift Puzzle", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Version 1.0.13\n"));
        // The positive button closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void removeAdsUnpaidKeepsTheAd() {
        shadowOf(act).clickMenuItem(R.id.menu_remove_ads);
        // With payment off, the stub store answers unpaid and the ad band stays.
        assertTrue(adShows());
    }

    @Test
    public void removeAdsPaidAcknowledgesAndHidesTheAd() {
        BillingClient.setPaymentForTest(true);
        shadowOf(act).clickMenuItem(R.id.menu_remove_ads);
        // With payment on, the stub records a purchase during the app's billing flow and the band
        // goes at once.
        assertEquals(View.GONE, act.findViewById(R.id.ad_view).getVisibility());

        List<Purchase> held = new ArrayList<>();
        BillingClient store = BillingClient.newBuilder(act).setListener((result, list) -> { }).build();
        // A second client sees the same static store; the stub answers on this thread at once, so
        // held is filled before the asserts.
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                store.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                        (result, purchases) -> held.addAll(purchases));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        assertEquals(1, held.size());
        // The app acknowledged the one purchase it made.
        assertTrue(held.get(0).isAcknowledged());

        closeAndStartAgain();
        // The hidden band stays hidden after a restart.
        assertEquals(View.GONE, act.findViewById(R.id.ad_view).getVisibility());
    }
}
