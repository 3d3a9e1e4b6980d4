/*
 * Records shift moves as a last-in, first-out stack of packed integers, so they can be undone in
 * reverse order.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import java.util.ArrayList;

class HistoryStack {

    ArrayList<Integer> historyArray = new ArrayList<>();

    /**
     * Packs a move into three decimal digits, e.g. (1, 3, 2) becomes 132. pop splits it back with
     * /100, %100/10 and %10, so aim and step only round-trip when they are 0 to 9. Zero-step moves
     * are not recorded.
     */
    void push(int isHorizontal, int aim, int step) {
        if (step == 0) return;
        historyArray.add(isHorizontal * 100 + aim * 10 + step);
    }

    void push(ShiftParams p) {
        this.push(p.isHorizontal, p.position, p.counts);
    }

    /**
     * An empty stack yields a move with all fields 0 rather than null.
     */
    ShiftParams pop() {
        ShiftParams params = new ShiftParams();
        if (historyArray.size() > 0) {
            int stepHistory = historyArray.get(historyArray.size() - 1);
            historyArray.remove(historyArray.size() - 1);
            params.isHorizontal = stepHistory / 100;
            params.position = (stepHistory % 100) / 10;
            params.counts = stepHistory % 10;
        } else {
            params.isHorizontal = 0;
            params.position = 0;
            params.counts = 0;
        }
        return params;
    }

    void clear() {
        historyArray.clear();
    }

    int size() {
        return historyArray.size();
    }
}
