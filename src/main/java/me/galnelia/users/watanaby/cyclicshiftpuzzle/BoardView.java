/*
 * Lays out and moves the puzzle's tile views inside the base FrameLayout, mirroring the board
 * model held by the activity. makeTiles measures the base, then builds one text tile per cell in
 * row-major order. During a drag, shiftHorizontal and shiftVertical slide one row or column with
 * wrap-around. updateAndAlignTiles then snaps each tile to its nearest cell and writes its number
 * back into the model. Tile size and base geometry are shared fields set by setLayoutValues, which
 * must run before any pixel-to-cell conversion.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;

public class BoardView {

    static  String logTag = "CSP-BoardView";

    MainActivity act = null;

    LayerDrawable layerDrawable = null;
    ArrayList<TileView> tileViewsList = new ArrayList<>();
    int inset = 5;

    int baseTop = 0;
    int baseBottom = 0;
    int baseLeft = 0;
    int baseRight = 0;
    int baseWidth = 0;
    int baseHeight = 0;
    int tileHeight = 0;
    int tileWidth = 0;

    FrameLayout baseView;
    FrameLayout.LayoutParams layoutParams;

    BoardView(MainActivity act) {
        this.act = act;
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        GradientDrawable tileDrawable = new GradientDrawable();
        tileDrawable.setColor(ContextCompat.getColor(act, R.color.colorWhite));
        tileDrawable.setStroke(10, ContextCompat.getColor(act, R.color.colorPrimary));
        // One LayerDrawable is built here and given to every tile as its background; the 5 px
        // inset on each side leaves a gap between neighbouring tiles around the 10 px
        // primary-colour stroke.
        layerDrawable = new LayerDrawable(new Drawable[]{tileDrawable});
        layerDrawable.setLayerInset(0, inset, inset, inset, inset);
        baseView = act.findViewById(R.id.base_layout);
    }

    /**
     * Reads the base layout's screen position and size, so it only gives usable values after that
     * view has been laid out; before then getWidth and getHeight return 0, which makes the tile
     * size 0. Integer division drops the remainder, e.g. a 1000 px wide base with 3 columns gives
     * 333 px tiles and one unused pixel.
     */
    void setLayoutValues() {
        int[] base_gl = new int[2];
        View baseView = act.findViewById(R.id.base_layout);
        baseView.getLocationOnScreen(base_gl);
        baseLeft = base_gl[0];
        baseTop = base_gl[1];
        baseWidth = baseView.getWidth();
        baseHeight = baseView.getHeight();
        baseRight = baseLeft + baseWidth;
        baseBottom = baseTop + baseHeight;
        tileWidth = baseWidth / act.boardModel.countX;
        tileHeight = baseHeight / act.boardModel.countY;
    }

    void makeTiles() {
        this.setLayoutValues();
        // Old tiles are cleared from both the layout and the list, so lookups only see tiles of
        // the current board.
        baseView.removeAllViews();
        tileViewsList.clear();

        for (int i = 0; i < act.boardModel.countX * act.boardModel.countY; i++) {
            TileView tileView = new TileView(act);
            tileView.setLayoutParams(layoutParams);
            tileView.setBackground(layerDrawable);
            tileView.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
            tileView.setHeight(tileHeight);
            tileView.setWidth(tileWidth);
            // Index i is row-major: with 3 columns, i = 5 becomes column 2, row 1.
            tileView.setColumn(i % act.boardModel.countX);
            tileView.setRow(i / act.boardModel.countX);
            tileView.setNumber(act.boardModel.get(i));
            // align positions the tile from its column and row, so it has to follow both setters.
            tileView.align();
            // Text size is a fifth of the smaller tile side, in pixels like the tiles, e.g.
            // 200x150 px tiles get 30 px.
            tileView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (tileWidth > tileHeight) ? tileHeight / 5 : tileWidth / 5
            );

            tileViewsList.add(tileView);
            baseView.addView(tileView);
        }
    }

    void showSuccessColor(Boolean success) {
        int color = success ?
                Color.BLUE :
                ContextCompat.getColor(act, R.color.colorPrimaryDark);
        for (TileView tileView: tileViewsList) {
            tileView.setTextColor(color);
        }
    }

    /**
     * Out-of-range coordinates are clamped to the nearest edge cell rather than rejected; the
     * result is still null when no tile currently has that column and row.
     */
    TileView getTileView(int column, int row) {
        if (column < 0) column = 0;
        if (column >= act.boardModel.countX) column = act.boardModel.countX - 1;
        if (row < 0) row = 0;
        if (row >= act.boardModel.countY) row = act.boardModel.countY - 1;
        TileView foundTileView = null;
        for (TileView tileView: tileViewsList) {
            if (tileView.getColumn() == column && tileView.getRow() == row) {
                foundTileView = tileView;
                break;
            }
        }
        return foundTileView;
    }

    /**
     * Linear search by displayed number; returns the first match, or null when none matches.
     */
    TileView getTileView(int number) {
        TileView foundTileView = null;
        for (TileView tileView: tileViewsList) {
            if (tileView.getNumber() == number) {
                foundTileView = tileView;
                break;
            }
        }
        return foundTileView;
    }


    /**
     * Converts a pixel offset within the base into a row, wrapping instead of clamping: with 3
     * rows of 200 px, 450 gives row 2, while 650 gives 3, which wraps to row 0.
     */
    int yToRow(float posY) {
        int r = 0;
        r = (int) posY / tileHeight;
        if (r < 0) r = act.boardModel.countY - 1;
        if (r > act.boardModel.countY - 1) r = 0;
        return r;
    }

    int xToColumn(float posX) {
        int c = 0;
        c = (int) posX / tileWidth;
        if (c < 0) c = act.boardModel.countX - 1;
        if (c > act.boardModel.countX - 1) c = 0;
        return c;
    }

    float rowToY(int row) {
        return tileHeight * row;
    }

    float columnToX(int column) {
        return tileWidth * column;
    }

    /**
     * Places every tile of the given row at its offset from the column under the finger plus the
     * drag distance, then moves any offset more than half a tile past either end to the other
     * side. Example with 3 columns of 100 px, initialReciever 1 and dragging 30: column 0 gets
     * -70, which is below -50 and becomes 230; columns 1 and 2 get 30 and 130.
     */
    void shiftHorizontal(int initialReciever, int row, float dragging) {
        for (int c = 0; c < act.boardModel.countX; c++) {
            float recieverX = (c - initialReciever) * tileWidth + dragging;

            if (recieverX < -tileWidth / 2) {
                recieverX = recieverX + tileWidth * act.boardModel.countX;
            } else if (recieverX > tileWidth * act.boardModel.countX - tileWidth / 2) {
                recieverX = recieverX - tileWidth * act.boardModel.countX;
            }

            // 受け皿のxと幅中心のずれが大きすぎるときは描画しない
            if (0.0 <  dragging && dragging < tileWidth * act.boardModel.countX) {
                TileView tile = getTileView(c, row);
                if (tile != null) tile.setX(recieverX);
            }
        }
    }

    /**
     * Vertical counterpart of shiftHorizontal, moving one column's tiles along Y with the same
     * wrap rule, using tileHeight and countY.
     */
    void shiftVertical(int column, int initialReciever, float dragging) {
        for (int r = 0; r < act.boardModel.countY; r++) {
            float recieverY = (r - initialReciever) * tileHeight + dragging;

            if (recieverY < -tileHeight / 2) {
                recieverY = recieverY + tileHeight * act.boardModel.countY;
            } else if (recieverY > tileHeight * act.boardModel.countY - tileHeight / 2) {
                recieverY = recieverY - tileHeight * act.boardModel.countY;
            }

            // 受け皿のyと幅中心のずれが大きすぎるときは描画しない
            if (0.0 < dragging && dragging < tileHeight * act.boardModel.countY) {
                TileView tile = getTileView(column, r);
                if (tile != null) tile.setY(recieverY);
            }
        }
    }

    /**
     * Each tile updates its cell before aligning, because align reads the column and row that
     * updateColumnRow has just derived from the tile's current position.
     */
    void updateAndAlignTiles() {
        for (TileView tileView : tileViewsList) {
            tileView.updateColumnRow();
            tileView.align();
        }
    }

    // 各パズルタイルのView
    private class TileView extends AppCompatTextView {

        Context context;
        int row;
        int column;
        /**
         * -1 marks a tile that has not yet been given a number.
         */
        int number = -1;

        public TileView(Context context) {
            super(context);
            this.context = context;
        }

        public TileView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
        }

        public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.context = context;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }

        public void setRow(int row) {
            this.row = row;
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public void setNumber(int number) {
            this.setText(String.valueOf(number));
            this.number = number;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getNumber() {
            return this.number;
        }

        public void updateColumnRow() {
            // Half a tile is added so the position rounds to the nearest cell instead of
            // truncating: with 100 px tiles, an x of 160 is read as 210, giving column 2. The new
            // cell is also stored in the board model.
            this.column = xToColumn(this.getX() + tileWidth / 2);
            this.row = yToRow(this.getY() + tileHeight / 2);
            act.boardModel.set(this.column, this.row, this.getNumber());
        }

        /**
         * Uses the outer BoardView's current tile size, so after setLayoutValues changes it, tiles
         * keep their old positions until align runs again.
         */
        public void align() {
            this.setX(BoardView.this.columnToX(column));
            this.setY(BoardView.this.rowToY(row));
        }
    }

}
