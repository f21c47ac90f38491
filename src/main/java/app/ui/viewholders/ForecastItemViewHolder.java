package app.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the looked-up views of one hourly or daily forecast row, kept in the row's tag.
 */
public class ForecastItemViewHolder {
    // HourlyForecastAdapter, DailyForecastAdapter, WhiteDailyForecastAdapter
    public View delimiter;
    public ImageView icon, windIcon, warningIcon;
    public TextView hour, date, date2, temp, tempMax, tempMin, windChill, dew, humidity, visibility,
            wind, sunrise, sunset, precip, pressure, uv, beaufort;

    // HourlyAdapter
    public ImageView imgNow, imgWind, imgWarning;
    public TextView txtHour, txtDate, txtTemp, txtWindChill, txtDew, txtVisibility, txtHumidity,
            txtWind, txtSunrise, txtSunset, txtPrecip;
}
