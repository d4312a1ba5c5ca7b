package util;

import java.util.HashSet;
import java.util.Random;

public class RandomUtil {


    public static <T> T randomElement(HashSet<T> set) {
        if (set == null) {
            return null;
        }

        int size = set.size();
        int item = new Random(System.currentTimeMillis()).nextInt(size);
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
