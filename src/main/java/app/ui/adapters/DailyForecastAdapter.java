/*
 * Binds one row per forecast day from a ForecastData, reading each field from its own list at the
 * row's position. The row count comes from getDateLabels, so every other list read in getView
 * needs an entry at each of those indexes. Rows are inflated from daily_item once and reused, with
 * their child views cached in a ForecastItemViewHolder on the view's tag. The weather icon is
 * fetched by Glide from the day's icon code and cropped to a circle. The wind arrow is a drawable
 * resolved by name, a warning icon flags rain or snow, and the precipitation text is tinted by
 * level.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.ui.viewholders.ForecastItemViewHolder;
import forecast.ForecastData;
import talravex.jan.UNIWeather.R;

public class DailyForecastAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ForecastData forecast;
	private final RequestOptions imageOptions;

	public DailyForecastAdapter(Context context, int textViewResourceId, ForecastData forecast) {
		super(context, textViewResourceId, forecast.getDateLabels());
		this.context = context;
		this.forecast = forecast;
		// A single circle-crop options object is built once here and applied to every row's image
		// load.
		imageOptions = RequestOptions.circleCropTransform();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ForecastItemViewHolder holder;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.daily_item, null);
			holder = new ForecastItemViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.imgNow);
			holder.date = (TextView) v.findViewById(R.id.txtDate);
			holder.date2 = (TextView) v.findViewById(R.id.txtDate2);
			holder.windIcon = (ImageView) v.findViewById(R.id.imageWind);
			holder.warningIcon = (ImageView) v.findViewById(R.id.imgWarning);
			holder.tempMax = (TextView) v.findViewById(R.id.txtTempMax);
			holder.tempMin = (TextView) v.findViewById(R.id.txtTempMin);
			holder.dew = (TextView) v.findViewById(R.id.txtDew);
			holder.pressure = (TextView) v.findViewById(R.id.txtPressure);
			holder.humidity = (TextView) v.findViewById(R.id.txtHumidity);
			holder.wind = (TextView) v.findViewById(R.id.txtWind);
			holder.precip = (TextView) v.findViewById(R.id.txtPrecip);
			holder.uv = (TextView) v.findViewById(R.id.txtUv);
			holder.beaufort = (TextView) v.findViewById(R.id.txtBeaufort);

			// The tag lets a recycled convertView skip every findViewById call below.
			v.setTag(holder);
		} else {
			holder = (ForecastItemViewHolder) v.getTag();
		}

		// Glide ties the request to the target ImageView, so loading into a reused row replaces
		// the image left from the row it showed before.
		Glide.with(holder.icon).load(forecast.getIconCodes().get(position))
				.apply(imageOptions)
				.into(holder.icon);

		holder.date.setText(forecast.getDateLabels().get(position));
		holder.date2.setText(forecast.getDayLabels().get(position));
		holder.tempMax.setText(forecast.getHighTemps().get(position));
		holder.tempMin.setText(forecast.getLowTemps().get(position));
		holder.dew.setText(forecast.getDewPoints().get(position));
		holder.pressure.setText(forecast.getPressures().get(position));
		holder.humidity.setText(forecast.getHumidities().get(position));
		// Speed and short direction name are joined with a comma, for example "12 km/h" and "NW"
		// give "12 km/h, NW".
		holder.wind.setText(forecast.getWindSpeeds().get(position) + ", " + forecast.getWindShortNames().get(position));

		// The percent sign is added here, so "40" is shown as "40%".
		holder.precip.setText(forecast.getPrecipChances().get(position) + "%");
		holder.uv.setText(forecast.getUvIndexes().get(position));
		holder.beaufort.setText(forecast.getBeaufortScales().get(position));

		// The wind direction string is used as a drawable name. getIdentifier returns 0 when no
		// drawable has that name.
		int resId = context.getResources().getIdentifier(forecast.getWindDirections().get(position), "drawable", context.getPackageName());
		holder.windIcon.setImageResource(resId);
		// A "*" in both rainfall and snowfall means nothing to flag, so the icon is hidden. A
		// value other than "*" in either list shows it.
		if (forecast.getRainfalls().get(position).equals("*") && forecast.getSnowfalls().get(position).equals("*")) {
			holder.warningIcon.setVisibility(View.INVISIBLE);
		} else {
			holder.warningIcon.setVisibility(View.VISIBLE);
		}
		// Precip levels 1 to 5 each set a text color, with level 1 white on this dark layout. Any
		// other level is shown white as well.
		if(forecast.getPrecipLevels().get(position) == 1) {
			holder.precip.setTextColor(Color.WHITE);
		} else if(forecast.getPrecipLevels().get(position) == 2) {
			holder.precip.setTextColor(0xffff8a00);
		} else if(forecast.getPrecipLevels().get(position) == 3) {
			holder.precip.setTextColor(0xffff5f5f);
		} else if(forecast.getPrecipLevels().get(position) == 4) {
			holder.precip.setTextColor(0xfff03131);
		} else if(forecast.getPrecipLevels().get(position) == 5) {
			holder.precip.setTextColor(0xffcc0000);
		} else {
			holder.precip.setTextColor(Color.WHITE);
		}

		return v;
	}
}
