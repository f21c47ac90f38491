/*
 * Shows a plain list of strings, one per row, in a light or a default dialog layout chosen by the
 * white flag. Rows are inflated once and reused, with their text view cached in a
 * ListItemViewHolder on the tag.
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

public class SimpleListAdapter extends ArrayAdapter<String> {
	private Context context;
	private String[] items;
	/**
	 * white is fixed at construction, so every recycled row was inflated with the layout chosen
	 * for this adapter.
	 */
	private boolean white;

	public SimpleListAdapter(Context context, int textViewResourceId, String[] items, boolean white) {
		super(context, textViewResourceId, items);
		
		this.context = context;
		this.items = items;
		this.white = white;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ListItemViewHolder holder;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(white ? R.layout.white_item_dialog_simple_list : R.layout.item_dialog_simple_list, null);
			holder = new ListItemViewHolder();
			holder.text = (TextView) v.findViewById(R.id.txtItem);

			// With the holder cached on the tag, a recycled row only has its text replaced.
			v.setTag(holder);
		} else {
			holder = (ListItemViewHolder) v.getTag();
		}
		
		// items is the same array given to the super call, so position always stays inside it.
		holder.text.setText(items[position]);

		return v;
	}
}
