/*
 * Checks BoardModel on a 3-by-3 board numbered 1 to 9 row by row: shifts wrap both ways,
 * pushShiftState records the shift made since saveNumbersOnTiles, and HistoryStack keeps no empty
 * move.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class BoardModelTest {

    private final BoardModel board = new BoardModel(null, 3, 3);

    private void assertBoard(Integer... numbers) {
        assertEquals(Arrays.asList(numbers), board.numbersOnTile);
    }

    private void assertPopped(int isHorizontal, int position, int counts, HistoryStack history) {
        ShiftParams params = history.pop();
        assertEquals(Arrays.asList(isHorizontal, position, counts),
                     Arrays.asList(params.isHorizontal, params.position, params.counts));
    }

    @Test
    public void shiftsWrapBothWays() {
        // Row 1 right by one turns 4 5 6 into 6 4 5; then left by two gives 5 6 4.
        board.shiftX(1, 1);
        assertBoard(1, 2, 3, 6, 4, 5, 7, 8, 9);
        board.shiftX(1, -2);
        assertBoard(1, 2, 3, 5, 6, 4, 7, 8, 9);
        board.reset();
        // Column 2 down by one turns 3 6 9 into 9 3 6; then -2 gives 6 9 3.
        board.shiftY(2, 1);
        assertBoard(1, 2, 9, 4, 5, 3, 7, 8, 6);
        board.shiftY(2, -2);
        assertBoard(1, 2, 6, 4, 5, 9, 7, 8, 3);
    }

    @Test
    public void fixShiftParamsCountsTheShiftOfADragThatStartsMidLine() {
        // The finger is released in the column it went down in, but the tiles moved one place.
        board.saveNumbersOnTiles();
        board.shiftX(0, 1);
        board.pushShiftState(true, 1, 0, 1, 0);
        board.saveNumbersOnTiles();
        board.shiftY(1, 2);
        board.pushShiftState(false, 1, 1, 1, 1);
        // Entries pop newest first; the count 2 appears in no argument of its push, so it comes
        // from the board state, not the arguments.
        assertPopped(0, 1, 2, board.historyStack);
        assertPopped(1, 0, 1, board.historyStack);
    }

    @Test
    public void historyPacksMovesAndSkipsEmptyOnes() {
        HistoryStack history = new HistoryStack();
        history.push(1, 8, 9);
        history.push(0, 3, 0);
        // The zero-count push is not kept, and popping the empty stack then gives all zeros.
        assertEquals(1, history.size());
        assertPopped(1, 8, 9, history);
        assertPopped(0, 0, 0, history);
    }
}
