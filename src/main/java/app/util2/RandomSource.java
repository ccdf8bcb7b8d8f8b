/*
 * Exposes one Random instance shared by every caller in the process.
 */
package app.util2;

import java.util.Random;

public final class RandomSource {

    static final Random random = new Random();

    public static Random getRandom() {
        return random;
    }
}
