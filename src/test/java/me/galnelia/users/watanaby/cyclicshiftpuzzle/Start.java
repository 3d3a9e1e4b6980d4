package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric, its host here, as the system does, prints what the main screen
 * shows and saves it as target/main-screen.png. Not part of the test run: the README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Focus is given by hand, as in the tests, so the screen sets itself up.
        act.onWindowFocusChanged(true);
        // The solved start board shows a Snackbar over the ad band; it goes after a few seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        System.out.println("Title: " + act.getSupportActionBar().getTitle());
        System.out.println("Play time: " + ((TextView) act.findViewById(R.id.time_view)).getText());
        System.out.println("Moves: " + ((TextView) act.findViewById(R.id.moves_view)).getText());
        BoardView board = act.boardView;
        // Indexed [row][column] and filled by each tile's drawn position, so the printout shows
        // the board as drawn, whatever the child order.
        CharSequence[][] tiles = new CharSequence[act.boardModel.countY][act.boardModel.countX];
        for (int i = 0; i < board.baseView.getChildCount(); i++) {
            TextView tile = (TextView) board.baseView.getChildAt(i);
            tiles[board.yToRow(tile.getY())][board.xToColumn(tile.getX())] = tile.getText();
        }
        for (CharSequence[] row : tiles) {
            System.out.println("Board: " + String.join(" ", row));
        }
        boolean adShows = act.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE;
        System.out.println("Ad banner: " + (adShows ? "shown" : "hidden"));

        View screen = act.getWindow().getDecorView();
        // Only NATIVE graphics mode draws real pixels. The bitmap takes the decor view's laid-out
        // size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so Android ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/main-screen.png");
    }
}
