/*
 * Picks a random element of a HashSet by walking its iteration order to a random position, using
 * one shared unseeded Random.
 */
package util;

import java.util.HashSet;
import java.util.Random;

public class RandomUtil {

    private static final Random random = new Random();

    public static <T> T randomElement(HashSet<T> set) {
        if (set == null || set.isEmpty()) {
            return null;
        }

        int size = set.size();
        // For a non-empty set, this position is always reached by the loop.
        int item = random.nextInt(size);
        int i = 0;
        T toReturn = null;
        for (T obj : set) {
            if (i == item) {
                toReturn = obj;
                break;
            } else {
                i++;
            }
        }
        return toReturn;
    }

}
