/*
 * Fills each hourly forecast row from one HourlyForecast whose getters return parallel lists
 * indexed by row position. The display-time list goes to the superclass, so its size sets the row
 * count and every other list must be at least as long. Each bind loads the weather icon through
 * Glide with a cross-fade and builds the wind-arrow drawable name from the direction at run time.
 * The hour text is colored by the day-or-night flag and the precipitation text by its level.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import app.ui.viewholders.ForecastItemViewHolder;
import forecast.HourlyForecast;

import talravex.jan.UNIWeather.R;

public class HourlyAdapter extends ArrayAdapter<String> {
    private Context context;
    private HourlyForecast forecast;
    /**
     * Built once and reused for every row, so each Glide load shares the same cross-fade setting.
     */
    private final DrawableCrossFadeFactory imageOptions = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true).build();

    public HourlyAdapter(final Context context, final int resource, final HourlyForecast objects) {
        // The row count comes from this list; if any other list of the forecast is shorter,
        // get(position) throws for the later rows.
        super(context, resource, objects.getDisplayTimes());
        this.context = context;
        this.forecast = objects;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup group) {
        View view = convertView;
        ForecastItemViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only the white hourly layout is inflated; this adapter has no dark variant.
            view = inflater.inflate(R.layout.white_hourly_item, null);

            holder = new ForecastItemViewHolder();
            // Delimiter
            holder.delimiter = view.findViewById(R.id.delimiter);
            // Hourly icon
            holder.imgNow = (ImageView) view.findViewById(R.id.imgNow);
            // Wind direction
            holder.imgWind = (ImageView) view.findViewById(R.id.imageWind);
            // Warning icon for rain/snow
            holder.imgWarning = (ImageView) view.findViewById(R.id.imgWarning);
            // Time
            holder.txtHour = (TextView) view.findViewById(R.id.txtHour);
            // Date
            holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
            // Temperature
            holder.txtTemp = (TextView) view.findViewById(R.id.txtTemp);
            // Wind Chill
            holder.txtWindChill = (TextView) view.findViewById(R.id.txtWindChill);
            // Dew Point
            holder.txtDew = (TextView) view.findViewById(R.id.txtDew);
            // Visibility
            holder.txtVisibility = (TextView) view.findViewById(R.id.txtVisibility);
            // Humidity
            holder.txtHumidity = (TextView) view.findViewById(R.id.txtHumidity);
            // Wind Speed
            holder.txtWind = (TextView) view.findViewById(R.id.txtWind);
            // Sunrise
            holder.txtSunrise = (TextView) view.findViewById(R.id.txtSunrise);
            // Sunset
            holder.txtSunset = (TextView) view.findViewById(R.id.txtSunset);
            // Precipitation probability
            holder.txtPrecip = (TextView) view.findViewById(R.id.txtPrecip);

            view.setTag(holder);
        } else {
            holder = (ForecastItemViewHolder) view.getTag();
        }

        // Glide.with(view) ties the request to that view, and loading into a recycled ImageView
        // replaces the request started for the row it showed before.
        Glide.with(holder.imgNow)
                .load(forecast.getIconIds().get(position))
                .transition(DrawableTransitionOptions.withCrossFade(imageOptions))
                .into(holder.imgNow);
        holder.txtDate.setText(forecast.getDayLabels().get(position));
        holder.txtHour.setText(forecast.getDisplayTimes().get(position));
        holder.txtTemp.setText(forecast.getTemperatures().get(position));
        holder.txtWindChill.setText(forecast.getComforts().get(position));
        holder.txtHumidity.setText(forecast.getHumidities().get(position));
        // The probability is shown with a percent sign appended, so a value of 40 displays as
        // "40%".
        holder.txtPrecip.setText(forecast.getPrecipProbs().get(position) + "%");
        holder.txtDew.setText(forecast.getDewPoints().get(position));
        holder.txtVisibility.setText(forecast.getVisibilities().get(position));
        holder.txtSunrise.setText(forecast.getSunrises().get(position));
        holder.txtSunset.setText(forecast.getSunsets().get(position));
        holder.txtWind.setText(forecast.getWindSpeeds().get(position) + ", " +
                forecast.getWindShorts().get(position));

        // A direction value d becomes the drawable name d_white; getIdentifier returns 0 when no
        // drawable has that name.
        final String resName = forecast.getWindDirs().get(position) + "_white";
        final int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        holder.imgWind.setImageResource(resId);

        // Hide the warning icon when both rain and snow amounts are "*"
        if (forecast.getRainfalls().get(position).equals("*") &&
                forecast.getSnowfalls().get(position).equals("*")) {
            // INVISIBLE keeps the icon's space so rows stay aligned; a rain value of "*" with a
            // snow value of "2" still shows the warning, as both must be "*" to hide it.
            holder.imgWarning.setVisibility(View.INVISIBLE);
        } else {
            holder.imgWarning.setVisibility(View.VISIBLE);
        }

        // Orange for day time, blue for night time
        if (forecast.getDaylights().get(position).contains("D")) {
            // contains is a substring test, so any daylight value holding a capital D counts as
            // day time, while a lowercase d does not.
            holder.txtHour.setTextColor(0xFFFF6100);	// orange
        } else {
            holder.txtHour.setTextColor(0xFF1C58FF);	// blue
        }

        // Amount of precipitation
        if (forecast.getPrecipLevels().get(position).intValue() == 1) {
            // Levels other than 1 to 5 set no color, so the text keeps whatever color the view
            // already had, which for a recycled row is the one set for its previous item.
            holder.txtPrecip.setTextColor(0xFF414141);	// dark gray
        } else if (forecast.getPrecipLevels().get(position).intValue() == 2) {
            holder.txtPrecip.setTextColor(0xFFFF8A00);	// orange
        } else if (forecast.getPrecipLevels().get(position).intValue() == 3) {
            holder.txtPrecip.setTextColor(0xFFff5f5f);	// light red
        } else if (forecast.getPrecipLevels().get(position).intValue() == 4) {
            holder.txtPrecip.setTextColor(0xFFF03131);	// medium red
        } else if (forecast.getPrecipLevels().get(position).intValue() == 5) {
            holder.txtPrecip.setTextColor(0xFFcc0000);	// dark red
        }

        return view;
    }
}
