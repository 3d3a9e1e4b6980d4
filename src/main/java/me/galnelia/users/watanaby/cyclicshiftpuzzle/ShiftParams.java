/*
 * Holds one shift: the direction flag (1 means horizontal), the line index and the step count.
 * next fills it randomly, with counts between 1 and the line length minus 1, never a full cycle.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import java.util.Random;

public class ShiftParams {
    int isHorizontal;
    int position;
    int counts;
    Random random = new Random();
    ShiftParams() {
    }
    void next(int countX, int countY) {
        isHorizontal = random.nextInt(2);
        if (isHorizontal == 1) {
            position = random.nextInt(countY);
            counts = (random.nextInt(countX - 1) + 1);
        } else {
            position = random.nextInt(countX);
            counts = (random.nextInt(countY - 1) + 1);
        }
    }
}
