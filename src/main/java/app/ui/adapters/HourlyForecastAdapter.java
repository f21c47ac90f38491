/*
 * Binds one row per forecast hour from an HourlyForecast, reading each field from its own list at
 * the row's position. The row count comes from getDisplayTimes, so every list read in getView
 * needs an entry at each of those indexes. Rows are inflated from hourly_item once and reused,
 * with their views cached in a ForecastItemViewHolder on the tag. The weather icon is a resource
 * id taken directly from the list. The wind arrow is a drawable looked up by name. The hour text
 * is colored by the daylight flag, and the precipitation text by level.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.viewholders.ForecastItemViewHolder;
import forecast.HourlyForecast;
import talravex.jan.UNIWeather.R;

public class HourlyForecastAdapter extends ArrayAdapter<String> {
	private Context context;
	private HourlyForecast forecast;

	public HourlyForecastAdapter(Context context, int textViewResourceId, HourlyForecast forecast) {
		// The list size is set by the display times passed to the super call.
		super(context, textViewResourceId, forecast.getDisplayTimes());
		
		this.context = context;
		this.forecast = forecast;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ForecastItemViewHolder holder;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.hourly_item, null);
			holder = new ForecastItemViewHolder();
			holder.delimiter = v.findViewById(R.id.delimiter);
			holder.icon = (ImageView) v.findViewById(R.id.imgNow);
			holder.windIcon = (ImageView) v.findViewById(R.id.imageWind);
			holder.warningIcon = (ImageView) v.findViewById(R.id.imgWarning);
			holder.hour = (TextView) v.findViewById(R.id.txtHour);
			holder.date = (TextView) v.findViewById(R.id.txtDate);
			holder.temp = (TextView) v.findViewById(R.id.txtTemp);
			holder.windChill = (TextView) v.findViewById(R.id.txtWindChill);
			holder.dew = (TextView) v.findViewById(R.id.txtDew);
			holder.humidity = (TextView) v.findViewById(R.id.txtHumidity);
			holder.visibility = (TextView) v.findViewById(R.id.txtVisibility);
			holder.wind = (TextView) v.findViewById(R.id.txtWind);
			holder.sunrise = (TextView) v.findViewById(R.id.txtSunrise);
			holder.sunset = (TextView) v.findViewById(R.id.txtSunset);
			holder.precip = (TextView) v.findViewById(R.id.txtPrecip);

			// The holder on the tag lets a recycled row skip every findViewById call.
			v.setTag(holder);
		} else {
			holder = (ForecastItemViewHolder) v.getTag();
		}

		// getIconIds holds resource ids, so the icon is set directly with no lookup by name.
		holder.icon.setImageResource(forecast.getIconIds().get(position));
		holder.date.setText(forecast.getDayLabels().get(position));
		holder.hour.setText(forecast.getDisplayTimes().get(position));
		holder.temp.setText(forecast.getTemperatures().get(position));
		holder.windChill.setText(forecast.getComforts().get(position));
		holder.humidity.setText(forecast.getHumidities().get(position));
		// The percent sign is added here, for example "70" becomes "70%".
		holder.precip.setText(forecast.getPrecipProbs().get(position) + "%");
		holder.dew.setText(forecast.getDewPoints().get(position));
		holder.visibility.setText(forecast.getVisibilities().get(position));
		holder.sunrise.setText(forecast.getSunrises().get(position));
		holder.sunset.setText(forecast.getSunsets().get(position));
		holder.wind.setText(forecast.getWindSpeeds().get(position) + ", " + forecast.getWindShorts().get(position));

		// The wind direction string names a drawable. getIdentifier returns 0 when no drawable has
		// that name.
		int resId = context.getResources().getIdentifier(forecast.getWindDirs().get(position), "drawable", context.getPackageName());
		holder.windIcon.setImageResource(resId);
		// The icon is hidden only when rainfall and snowfall are both "*". Any other value in
		// either list shows it.
		if (forecast.getRainfalls().get(position).equals("*") && forecast.getSnowfalls().get(position).equals("*")) {
			holder.warningIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.warningIcon.setVisibility(View.VISIBLE);
		}
		// Any daylight value that contains "D" colors the hour 0xffffd800. Any other value gives
		// 0xff14a1cd. Both branches set a color, so a reused row never keeps the last one.
		if (forecast.getDaylights().get(position).contains("D")) {
			holder.hour.setTextColor(0xffffd800);
		} else {
			holder.hour.setTextColor(0xff14a1cd);
		}
		// Levels 1 to 5 each map to one text color, starting from white at level 1.
		if(forecast.getPrecipLevels().get(position) == 1) {
			holder.precip.setTextColor(Color.WHITE);
		} else if(forecast.getPrecipLevels().get(position) == 2) {
			holder.precip.setTextColor(0xffffc233);
		} else if(forecast.getPrecipLevels().get(position) == 3) {
			holder.precip.setTextColor(0xffff7833);
		} else if(forecast.getPrecipLevels().get(position) == 4) {
			holder.precip.setTextColor(0xffff5233);
		} else if(forecast.getPrecipLevels().get(position) == 5) {
			holder.precip.setTextColor(0xffff1c33);
		}

		return v;
	}
}
