/*
 * Copies a string to the system clipboard as plain text, using the ClipboardManager service looked
 * up from the Context passed to the constructor.
 */
package astro;

import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardHelper {
    private final Context context;

    public ClipboardHelper(Context context) {
        this.context = context;
    }

    public void copyToClipboard(String text) {
        android.content.ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }
}
