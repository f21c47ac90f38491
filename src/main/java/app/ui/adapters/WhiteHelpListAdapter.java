/*
 * Renders light-theme help rows from three parallel arrays holding a title, a subtitle and an
 * image name per row, inflating white_help_list_item. The row count comes from titles. Rows are
 * reused through a HelpItemViewHolder on the tag. When showImages is on, each image is found by
 * name among the app's drawables. When it is off, the image is removed from the layout.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.viewholders.HelpItemViewHolder;
import talravex.jan.UNIWeather.R;

public class WhiteHelpListAdapter extends ArrayAdapter<String> {
	private final String[] titles;
	private final String[] subtitles;
	private final String[] imageNames;
	Context context;
	private boolean showImages;

	/**
	 * subtitles needs an entry for each index of titles. imageNames is read only when showImages
	 * is true.
	 */
	public WhiteHelpListAdapter(Context context, int textViewResourceId, boolean showImages, String[] titles, String[] subtitles, String[] imageNames) {
		super(context, textViewResourceId, titles);
		this.context = context;
		this.showImages = showImages;
		this.titles = titles;
		this.subtitles = subtitles;
		this.imageNames = imageNames;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		HelpItemViewHolder holder;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.white_help_list_item, null);
			holder = new HelpItemViewHolder();
			holder.image = (ImageView) v.findViewById(R.id.image);
			holder.value = (TextView) v.findViewById(R.id.txtValue);
			holder.desc = (TextView) v.findViewById(R.id.txtDesc);

			// The holder cached on the tag lets a recycled row skip the three view lookups.
			v.setTag(holder);
		} else {
			holder = (HelpItemViewHolder) v.getTag();
		}

		if (showImages) {
			// The name is resolved to a drawable id for each bind. getIdentifier gives 0 when no
			// drawable matches.
			int resId = context.getResources().getIdentifier(imageNames[position], "drawable", context.getPackageName());
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageResource(resId);
		} else {
			// GONE also frees the image's space, so text-only rows close up with no blank area.
			holder.image.setVisibility(View.GONE);
		}
		holder.value.setText(titles[position]);
		holder.desc.setText(subtitles[position]);

		return v;
	}
}
