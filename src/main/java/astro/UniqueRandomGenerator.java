/*
 * Builds a list of listSize distinct random ints drawn from 1 to range − 1 and exposes it through
 * getNumbers.
 */
package astro;

import java.util.ArrayList;
import java.util.Random;

public class UniqueRandomGenerator {

    private ArrayList<Integer> numbers;

    private Random random;

    public UniqueRandomGenerator(int range, int listSize) {
        numbers = new ArrayList<>();
        if (!this.numbers.isEmpty()) {
            this.numbers.clear();
        }
        random = new Random();
        for (int i = 0; i < listSize; i++) {
            nextUniqueInt(1, range);
        }
        // the first number is stored twice, drop the duplicate
        numbers.remove(0);
    }

    private boolean isUnused(int number) {
        for (Integer n : numbers) {
            if (number == n) {
                return false;
            }
        }

        return true;
    }

    public int nextUniqueInt(int a, int b) {
        // nextInt(b − a) + a gives a to b − 1, so b must exceed a; retries continue until a value
        // not yet in the list appears.
        int rand = random.nextInt((b - a)) + a;

        // The first value is stored here and again below, which the constructor's removal undoes.
        if (numbers.isEmpty()) {
            numbers.add(rand);
        } else {
            while (!isUnused(rand)) {
                rand = random.nextInt((b - a)) + a;
            }
        }
        numbers.add(rand);
        return rand;
    }

    public ArrayList<Integer> getNumbers() {
        return numbers;
    }
}
