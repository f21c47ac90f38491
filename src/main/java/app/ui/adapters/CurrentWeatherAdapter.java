/*
 * Fills a list of current-weather rows from parallel lists that share one index: date, time, icon
 * resource, description and, when warnings are on, warning level and type. The row count comes
 * from dates, so each other list read here needs an entry at every index of dates. Each row is
 * inflated once and then reused, with its child views cached in a DailyForecastViewHolder stored
 * as the view's tag. A vertical delimiter is drawn between rows whose time differs from the row
 * before, marking where one time group ends and the next begins.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.viewholders.DailyForecastViewHolder;
import talravex.jan.UNIWeather.R;

public class CurrentWeatherAdapter extends ArrayAdapter<String> {
	private Context context;
	private ArrayList<String> dates;
	private ArrayList<String> times;
	private ArrayList<Integer> iconResIds;
	private ArrayList<String> descriptions;
	private LinearLayout.LayoutParams hiddenDividerParams;
	private LinearLayout.LayoutParams delimiterParams;
	private ArrayList<String> warningLevels;
	private ArrayList<String> warningTypes;
	private boolean showWarnings;

	/**
	 * The list's size is set by dates through the super call. warningLevels and warningTypes are
	 * read only when showWarnings is true.
	 */
	public CurrentWeatherAdapter(Context context, int textViewResourceId,
	                             ArrayList<String> dates, ArrayList<String> times,
	                             ArrayList<Integer> iconResIds, ArrayList<String> descriptions,
	                             boolean showWarnings, ArrayList<String> warningLevels,
	                             ArrayList<String> warningTypes) {
		super(context, textViewResourceId, dates);
		this.context = context;
		this.dates = dates;
		this.times = times;
		this.iconResIds = iconResIds;
		this.descriptions = descriptions;
		this.showWarnings = showWarnings;
		this.warningLevels = warningLevels;
		this.warningTypes = warningTypes;
		// These two params objects are built once and shared by every row. The divider is 1 pixel
		// wide when hidden and 3 pixels wide when drawn, and both fill the row's height.
		hiddenDividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
		delimiterParams = new LinearLayout.LayoutParams(3, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		DailyForecastViewHolder holder;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.current_item, null);
			holder = new DailyForecastViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.imgIcon);
			holder.delimiter = v.findViewById(R.id.delimiter);
			holder.warning = (ImageView) v.findViewById(R.id.imgWarning);
			holder.time = (TextView) v.findViewById(R.id.txtTime);
			holder.date = (TextView) v.findViewById(R.id.txtDate);
			holder.bottom = (TextView) v.findViewById(R.id.txtBottom);

			// The holder is stored on the view, so a recycled convertView skips every findViewById
			// call and goes straight to binding.
			v.setTag(holder);
		} else {
			holder = (DailyForecastViewHolder) v.getTag();
		}

		holder.icon.setImageResource(iconResIds.get(position));
		if (showWarnings) {
			// A "*" in both level and type means no warning for that row. For example, level "*"
			// with type "storm" still shows the icon, because only the pair of "*" hides it.
			if (warningLevels.get(position).equals("*") && warningTypes.get(position).equals("*")) {
				// INVISIBLE keeps the icon's space, so rows with and without a warning stay
				// aligned.
				holder.warning.setVisibility(View.INVISIBLE);
			} else {
				holder.warning.setVisibility(View.VISIBLE);
			}
		} else {
			holder.warning.setVisibility(View.INVISIBLE);
		}
		holder.date.setText(dates.get(position));
		holder.time.setText(times.get(position));
		holder.bottom.setText(descriptions.get(position));
		// The first row never gets a divider because it has no previous row. For times "Mon",
		// "mon", "Tue", only row 2 gets the divider, because the comparison ignores case.
		if (position >= 1 && !times.get(position).equalsIgnoreCase(times.get(position - 1))) {
			holder.delimiter.setBackgroundResource(R.color.actionbar_semitransparent_4);
			holder.delimiter.setLayoutParams(delimiterParams);
		} else {
			// Resource id 0 clears the background. Both branches also reset the width, so a
			// recycled view never keeps the divider from the row it showed before.
			holder.delimiter.setBackgroundResource(0);
			holder.delimiter.setLayoutParams(hiddenDividerParams);
		}
		return v;
	}
}
