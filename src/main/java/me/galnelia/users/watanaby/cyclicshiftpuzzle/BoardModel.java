/*
 * Holds the puzzle board as a flat list of tile numbers in row-major order, where the solved board
 * holds 1 to countX*countY in sequence. shiftX and shiftY rotate a row or column cyclically;
 * shuffles uses them for the moves ShiftParams.next chooses, and records each move on
 * historyStack. For a user drag, the tiles must be snapshot with saveNumbersOnTiles before the
 * move is applied and pushShiftState called after it, because fixShiftParams compares the snapshot
 * with the current tiles to correct the move count. Board size, tiles and history are saved as one
 * JSON string in the default shared preferences.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class BoardModel {
    static String logTag = "CSP-BoardModel";
    MainActivity act;
    /**
     * Defaults to 3 by 3; the constructor replaces these values, and loadBoardInfoFromPref
     * replaces them again.
     */
    int countX = 3;
    int countY = 3;
    ShiftParams shiftParams;
    /**
     * The tile at column x, row y sits at index x + countX * y.
     */
    ArrayList<Integer> numbersOnTile;
    /**
     * Copy made by saveNumbersOnTiles; it is null until that call, and fixShiftParams reads it.
     */
    ArrayList<Integer> numbersOnTilePrev;
    HistoryStack historyStack;

    BoardModel(MainActivity act, int countX, int countY) {
        this.act = act;
        this.countX = countX;
        this.countY = countY;
        numbersOnTile = new ArrayList<>();
        for (int index = 0; index < countX * countY; index++) {
            numbersOnTile.add(index + 1);
        }
        shiftParams = new ShiftParams();
        historyStack = new HistoryStack();
    }

    /**
     * Out-of-range indexes yield 0, a value no tile carries since the tiles start at 1.
     */
    int get(int index) {
        int result = 0;
        if (index >= 0 && index < numbersOnTile.size()) {
            result = numbersOnTile.get(index);
        }
        return result;
    }

    int get(int x, int y) {
        int result = 0;
        // Only the upper bounds are checked here; get(int) then checks the flat index again.
        if (x < countX && y < countY) {
            result = get(x + countX * y);
        }
        return result;
    }

    void clear() {
        numbersOnTile.clear();
    }

    void add(int number) {
        numbersOnTile.add(number);
    }

    /**
     * Indexes at or past the end are ignored rather than growing the list, so this only overwrites
     * existing cells.
     */
    void set(int index, int number) {
        if (index >= numbersOnTile.size()) {
            return;
        }
        numbersOnTile.set(index, number);
    }

    void set(int x, int y, int number) {
        if (x < countX && y < countY) {
            set(x + countX * y, number);
        }
    }

    /**
     * 盤の一列，もしくは一行をシフトさせる設定．
     *
     * @param positionY 移動対象となる行．0，1，2，……と増える．
     * @param shiftY    正の場合は右方向への移動(x軸の増える向き)．負の場合は左方向へ．
     */
    void shiftX(int positionY, int shiftY) {
        if (positionY >= countY) {
            return;
        }
        // Scratch row of ten cells, so it holds rows up to ten tiles wide.
        int[] memoryArray = new int[10];
        int index;
        for (index = 0; index < countX; index++) {
            // Each tile moves to index + shiftY, wrapped into the row; adding countX keeps the
            // remainder non-negative for shifts above -countX. With countX 3 and shiftY 1, the row
            // 1,2,3 becomes 3,1,2.
            memoryArray[(index + shiftY + countX) % countX] = get(index, positionY);
        }
        for (index = 0; index < countX; index++) {
            set(index, positionY, memoryArray[index]);
        }
    }

    /**
     * 盤の一列，もしくは一行をシフトさせる設定．
     *
     * @param positionX 移動対象となる列．0，1，2，……と増える．
     * @param directionY  正の場合は下方向への移動．負の場合は上方向へ．
     */
    void shiftY(int positionX, int directionY) {
        if (positionX >= countX) {
            return;
        }
        int[] memoryArray = new int[10];
        int index;
        for (index = 0; index < countY; index++) {
            // Same rotation down a column: with countY 3 and directionY -1, the column 1,2,3
            // becomes 2,3,1.
            memoryArray[(index + directionY + countY) % countY] = get(positionX, index);
        }
        for (index = 0; index < countY; index++) {
            set(positionX, index, memoryArray[index]);
        }
    }

    /**
     * Writes the solved order into existing cells only, since set skips indexes beyond the end of
     * the list.
     */
    void reset() {
        for (int i = 0; i < countX * countY; i++) {
            set(i, i + 1);
        }
    }

    /**
     * next receives the board size to choose each move; isHorizontal 1 means a row shift and
     * anything else a column shift, and each move is pushed to history after it is applied.
     */
    void shuffles(int shuffleCount) {
        for (int index = 0; index < shuffleCount; index++) {
            shiftParams.next(countX, countY);
            if (shiftParams.isHorizontal == 1) {
                shiftX(shiftParams.position, shiftParams.counts);
            } else {
                shiftY(shiftParams.position, shiftParams.counts);
            }
            historyStack.push(shiftParams);
        }
    }

    /**
     * The board counts as solved when cell i holds i + 1 for every i; an empty board also counts
     * as solved.
     */
    Boolean isSorted() {
        Boolean result = true;

        for (int i = 0; i < numbersOnTile.size(); i++) {
            if (i + 1 != numbersOnTile.get(i)) {
                result = false;
            }
        }
        return result;
    }

    void saveNumbersOnTiles() {
        // A shallow copy, so later shifts of numbersOnTile leave the snapshot unchanged.
        numbersOnTilePrev = (ArrayList<Integer>) numbersOnTile.clone();
    }

    /*
    ユーザーによる操作後の結果に基づきシフト情報を更新する。
    ユーザーは盤上に複数の数字が並んだ状態において、
    任意の位置から矢印方向にシフトさせることができるので、
    ShiftParamsに格納した移動数では正しい操作結果を表現できないことがある。

    実績のある移動数が受け取られるので、ユーザーの操作によるものであることが前提で動作する。
     */
    ShiftParams fixShiftParams(ShiftParams sp) {
        // index0 is the first cell of the moved line: the start of the row for a row shift, or the
        // top of the column for a column shift.
        int index0 = 0;
        if (sp.isHorizontal == 1) {
            index0 = sp.position * countX;
        } else {
            index0 = sp.position;
        }

        int tempIndex = 0;
        if (sp.isHorizontal == 1) {
            tempIndex = index0 + sp.counts;
        } else {
            tempIndex = index0 + sp.counts * countX;
        }
        // If the old first tile of the line sits where counts says it went, counts is kept;
        // otherwise the line is searched for it. For example, for row 1 of a 3-wide board with
        // counts 1, this checks cell 4 for the old value of cell 3.
        if (!(numbersOnTilePrev.get(index0).equals(numbersOnTile.get(tempIndex)))) {
            if (sp.isHorizontal == 1) {
                for (tempIndex = index0;
                     tempIndex < index0 + countX;
                     tempIndex++) {
                    if (numbersOnTilePrev.get(index0).equals(numbersOnTile.get(tempIndex))) {
                        break;
                    }
                }
                // counts becomes the offset within the row where the old first tile now sits; if
                // it is not found, the loop ends with an offset of countX.
                sp.counts = tempIndex - index0;
            } else {
                for (tempIndex = index0;
                     tempIndex < countX * countY;
                     tempIndex += countX) {
                    if (numbersOnTilePrev.get(index0).equals(numbersOnTile.get(tempIndex))) {
                        break;
                    }
                }
                // The search steps by countX down the column, so the distance divided by countX
                // gives the row offset.
                sp.counts = (tempIndex - index0) / countX;
            }
        }
        return sp;
    }

    ShiftParams popShiftState() {
        return historyStack.pop();
    }

    /**
     * The drag distance wraps into 0 to count-1: with countX 3, pressing at x 2 and releasing at x
     * 0 gives (0 + 3 - 2) % 3 = 1, a one-step rotation to the right. The method returns the
     * history size after the push.
     */
    int pushShiftState(Boolean isHorizontal,
                       int xPressed, int yPressed,
                       int xReleased, int yReleased) {
        ShiftParams sp = new ShiftParams();
        if (isHorizontal) {
            sp.isHorizontal = 1;
            sp.position = yPressed;
            sp.counts = (xReleased + countX - xPressed) % countX;
        } else {
            sp.isHorizontal = 0;
            sp.position = xPressed;
            sp.counts = (yReleased + countY - yPressed) % countY;
        }
        sp = fixShiftParams(sp);
        historyStack.push(sp);
        return historyStack.size();
    }

    void saveBoardInfoToPref() {
        // Shared Preferencesのひな型を取得
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);

        // JSONを生成して文字列として得る
        String jsonStr = "";
        // On a JSON error jsonStr stays empty and that empty string is stored, which
        // loadBoardInfoFromPref treats as nothing saved.
        try {
            JSONArray numbers = new JSONArray();
            int count = 0;
            for (; count < countX * countY; count++) {
                numbers.put(get(count));
            }

            JSONArray array = new JSONArray(historyStack.historyArray);

            for (int i = 0; i < countX * countY; i++) {
                numbers.put(get(i));
            }

            JSONObject boardInfo = new JSONObject();
            boardInfo.put("countX", countX);
            boardInfo.put("countY", countY);
            boardInfo.put("numbers", numbers);
            boardInfo.put("history", array);
            jsonStr = boardInfo.toString();
        } catch (JSONException e) {
        }

        // SharedPreferencesへ保存
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("boardInfo", jsonStr);
        editor.apply();
    }

    void loadBoardInfoFromPref() {
        // Shared Preferencesのひな型を取得
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);

        // SharedPreferencesから読み込み
        String jsonStr = sharedPref.getString("boardInfo", "");
        // An empty or missing entry leaves the board and history as they were constructed.
        if (jsonStr.equals("")) {
            return;
        }

        // JSON文字列からオブジェクトを生成
        try {
            JSONObject boardInfo = new JSONObject(new JSONTokener(jsonStr));
            // The stored size replaces the current one before the tiles are read, and only the
            // first countX*countY numbers are read back.
            countX = boardInfo.getInt("countX");
            countY = boardInfo.getInt("countY");
            JSONArray numbers = boardInfo.getJSONArray("numbers");
            this.clear();
            int count = 0;
            for (; count < countX * countY; count++) {
                this.add(numbers.getInt(count));
            }
            JSONArray array = boardInfo.getJSONArray("history");
            historyStack.clear();
            int index = 0;
            for (; index < array.length(); index++) {
                historyStack.historyArray.add(array.getInt(index));
            }

        } catch (JSONException e) {
            // On a parse error only the history is emptied; any tiles already read by then stay on
            // the board.
            historyStack.clear();
        }
    }

    void removeBoardInfoInPref() {
        // Shared Preferencesのひな型を取得
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);

        // SharedPreferencesから削除
        SharedPreferences.Editor editor = sharedPref.edit();
        // After removal, the next load finds no entry and keeps the board as it is.
        editor.remove("boardInfo");
        editor.apply();
    }
}
