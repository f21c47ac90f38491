/*
 * Shows a list of strings as radio-style rows, with one row at checkedIndex marked as selected.
 * Each row's check view gets a checked or an unchecked background drawable. The white flag picks a
 * light layout and its matching drawables. Rows are inflated once and reused through a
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

public class RadioListAdapter extends ArrayAdapter<String> {
	private Context context;
	private String[] items;
	/**
	 * checkedIndex is set only in the constructor. A value that matches no position, such as -1,
	 * leaves every row unchecked.
	 */
	private int checkedIndex;	
	/**
	 * white is fixed for the adapter's life, so a recycled row always came from the same layout
	 * variant chosen here.
	 */
	private boolean white;

	public RadioListAdapter(Context context, int textViewResourceId, String[] items, int checkedIndex, boolean white) {
		super(context, textViewResourceId, items);
		
		this.context = context;
		this.items = items;
		this.checkedIndex = checkedIndex;
		this.white = white;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ListItemViewHolder holder;
		
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout choice happens only at inflation. This works because white never changes,
			// so every reused view already matches it.
			v = vi.inflate(white ? R.layout.white_item_dialog_radiogroup_list : R.layout.item_dialog_radiogroup_list, null);
			holder = new ListItemViewHolder();
			holder.text = (TextView) v.findViewById(R.id.txtItem);
			holder.check = (View) v.findViewById(R.id.check);

			v.setTag(holder);
		} else {
			holder = (ListItemViewHolder) v.getTag();
		}
		
		holder.text.setText(items[position]);
		// Both branches set a background. A reused row that was checked before is therefore reset
		// when it shows another position.
		if(position == this.checkedIndex) {	
			holder.check.setBackgroundResource(white ? R.drawable.white_list_check_checked : R.drawable.list_check_checked);
		} else {
			holder.check.setBackgroundResource(white ? R.drawable.white_list_check_unchecked : R.drawable.list_check_unchecked);
		}

		return v;
	}
}
