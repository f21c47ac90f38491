/*
 * Supplies the navigation drawer's rows from three parallel arrays: titles set the row count and
 * text, icons the image, and indents whether the row is shifted right. One position, held by
 * selected, gets the highlighted background in either the white or dark style. Because the field
 * starts at 0, the first row is highlighted until setSelected is called. Callers read and change
 * that index through the getter and setter, and rows must be bound again to show the change.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import items.MenuViewHolder;

import talravex.jan.UNIWeather.R;

public class DrawerAdapter extends BaseAdapter {
	Context context;
    /**
     * Indexed by the same position as titles, so each array needs at least titles.length entries.
     */
    int[] icons, indents;
	String[] titles;
    private boolean white;
    private int selected;

	public DrawerAdapter(Context context, String[] titles, int[] icons, int[] indents,
                         boolean white) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
        this.white = white;
        this.indents = indents;
	}

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	/**
	 * The position doubles as the row id, so ids stay tied to rows only while the titles array
	 * keeps its order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MenuViewHolder holder;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (white) {
                view = inflater.inflate(R.layout.white_drawer_list_item, null);
            } else {
                view = inflater.inflate(R.layout.drawer_list_item, null);
            }
			holder = new MenuViewHolder();

			holder.layoutMenu = (LinearLayout) view.findViewById(R.id.layoutMenu);
            holder.mainLayoutMenu = (LinearLayout) view.findViewById(R.id.mainLayoutMenu);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.icon = (ImageView) view.findViewById(R.id.icon);

			view.setTag(holder);
		} else {
			holder = (MenuViewHolder) view.getTag();
		}

		holder.title.setText(titles[position]);
		holder.icon.setImageResource(icons[position]);
        // Every branch sets a background, which clears a highlight a recycled row may still carry
        // from the item it showed before.
        if (position == selected) {
            if (white) {
                holder.mainLayoutMenu.setBackgroundResource(R.drawable.white_menu_row_selected);
            } else {
                holder.mainLayoutMenu.setBackgroundResource(R.drawable.menu_row_selected);
            }
        } else {
            if (white) {
                holder.mainLayoutMenu.setBackgroundResource(R.drawable.white_menu_row);
            } else {
                holder.mainLayoutMenu.setBackgroundResource(R.drawable.menu_row);
            }
        }

        // Any nonzero indent gives the same shift: a value of 1 or of 3 both pad the row 40 pixels
        // on the left, since setPadding takes pixels.
        if (indents[position] == 0) {
            holder.layoutMenu.setPadding(0, 0, 0, 0);
        } else {
            final int padding = 40;
            holder.layoutMenu.setPadding(padding, 0, 0, 0);
        }

		return view;
	}
}
