/*
 * Binds a list of City objects to rows, inflating a light or dark row layout depending on the
 * white flag chosen at construction. Each row shows the city's id and name. A check image appears
 * when the id's text matches selectedId, ignoring case. The row's background is highlighted or
 * plain depending on selectedFlags for its position. setSelectedId only changes the field, so the
 * check moves once rows are bound again, for example after notifyDataSetChanged.
 */
package app.ui.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import model.City;
import items.CityViewHolder;

import talravex.jan.UNIWeather.R;

public class CityListAdapter extends ArrayAdapter<City> implements Filterable {

    Context context;
    private ArrayList<City> cities;
    private final boolean white;
    /**
     * Per-position highlight state; a position with no entry reads as false, so its row gets the
     * plain background.
     */
    private SparseBooleanArray selectedFlags;
    /**
     * Compared as text against each city's id; a null value matches no row, since equalsIgnoreCase
     * returns false for null.
     */
    private String selectedId;

    public CityListAdapter(Context context, int resource, ArrayList<City> cities, boolean white, String selectedId) {
        super(context, resource, cities);
        this.context = context;
        this.cities = cities;
        this.white = white;
        this.selectedId = selectedId;
        selectedFlags = new SparseBooleanArray();
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup group) {
        View view = convertView;
        CityViewHolder holder = null;
        // convertView is null only when the list has no recycled row to reuse; the child views are
        // then looked up once and cached in the holder so later binds skip findViewById.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (white) {
                view = inflater.inflate(R.layout.white_city_list_item, null);
            } else {
                view = inflater.inflate(R.layout.city_list_item, null);
            }
            holder = new CityViewHolder();

            holder.layoutRow = (LinearLayout) view.findViewById(R.id.layoutRow);
            holder.txtId = (TextView) view.findViewById(R.id.txtId);
            holder.imgSelected = (ImageView) view.findViewById(R.id.imgSelected);
            holder.txtPos = (TextView) view.findViewById(R.id.txtPos);
            holder.txtCity = (TextView) view.findViewById(R.id.txtCity);

            // The tag is what lets a recycled row find its holder again in the else branch below.
            view.setTag(holder);
        } else {
            holder = (CityViewHolder) view.getTag();
        }

        // Actual data
        holder.txtId.setText("" + cities.get(position).id);
        holder.txtCity.setText(cities.get(position).name);
        // Selected city?
        if (("" + cities.get(position).id).equalsIgnoreCase(selectedId)) {
            holder.imgSelected.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelected.setVisibility(View.GONE);
        }
        // Highlighted row
        if (white) {
            if (selectedFlags.get(position)) {
                holder.layoutRow.setBackgroundResource(R.drawable.white_list_row_selected);
            } else {
                holder.layoutRow.setBackgroundResource(R.drawable.white_list_row);
            }
        } else {
            if (selectedFlags.get(position)) {
                holder.layoutRow.setBackgroundResource(R.drawable.list_row_selected);
            } else {
                holder.layoutRow.setBackgroundResource(R.drawable.list_row);
            }
        }

        return view;
    }
}
