/*
 * Shows two-line list rows, with titles[i] above subtitles[i], in a light or a default dialog
 * layout chosen by the white flag. The row count comes from titles, so subtitles needs an entry at
 * each of its indexes. Rows are inflated once and reused through a ListItemViewHolder on the tag.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.ui.viewholders.ListItemViewHolder;
import talravex.jan.UNIWeather.R;

public class SimpleMultiListAdapter extends ArrayAdapter<String> {
	private Context context;
	private String[] titles;
	private String[] subtitles;
	/**
	 * white never changes after construction, so reused rows always match the layout picked at
	 * inflation.
	 */
	private boolean white;

	public SimpleMultiListAdapter(Context context, int textViewResourceId, String[] titles, String[] subtitles, boolean white) {
		super(context, textViewResourceId, titles);
		
		this.context = context;
		this.titles = titles;
		this.subtitles = subtitles;
		this.white = white;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ListItemViewHolder holder;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(white ? R.layout.white_item_dialog_simple_multi_list : R.layout.item_dialog_simple_multi_list, null);
			holder = new ListItemViewHolder();
			holder.text = (TextView) v.findViewById(R.id.txtItem);
			// Only this adapter fills subtext, which its two-line layout provides as txtSubitem.
			holder.subtext = (TextView) v.findViewById(R.id.txtSubitem);

			v.setTag(holder);
		} else {
			holder = (ListItemViewHolder) v.getTag();
		}
		
		holder.text.setText(titles[position]);
		// subtitles is indexed by the same position as titles. A shorter subtitles array would
		// throw an exception on the rows past its end.
		holder.subtext.setText(subtitles[position]);

		return v;
	}
}
