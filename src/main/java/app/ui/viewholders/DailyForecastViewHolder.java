package app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the looked-up views of one hour in the current-weather strip, kept in the row's tag.
 */
public class DailyForecastViewHolder {
    public ImageView icon, warning;
    public View delimiter;
    public TextView time, date, bottom;
}
