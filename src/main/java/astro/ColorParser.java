/*
 * Turns a six- or eight-digit hex string without a leading '#' into an Android color int, and
 * records in valid whether the last parse succeeded; a failed parse returns 0.
 */
package astro;

import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorParser {
    private int color;
    public boolean valid;

    private boolean isHexString(String str) {
        Pattern pattern = Pattern.compile("^[0-9A-Fa-f]+$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public int parseColor(String colorString) {
        color = 0;
        if (colorString.length() == 6 || colorString.length() == 8) {
            if (isHexString(colorString)) {
                // Android reads six digits as RRGGBB with full alpha and eight as AARRGGBB, so
                // "FF0000" gives 0xFFFF0000.
                color = Color.parseColor("#" + colorString);
                valid = true;
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }
        return color;
    }

    public int getColor() {
        return color;
    }

    public boolean isValid() {
        return valid;
    }
}
