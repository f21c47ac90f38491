/*
 * Supplies two fixed Intent launch flag sets; both clear activities above the target, one adds a
 * new task, the fallback allows multiple tasks.
 */
package astro;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;
import static android.content.Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;

public class IntentFlags {
    public static int getDefaultFlags() {
        return FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP;
    }

    public static int getFallbackFlags() {
        return FLAG_ACTIVITY_MULTIPLE_TASK | FLAG_ACTIVITY_CLEAR_TOP;
    }
}
