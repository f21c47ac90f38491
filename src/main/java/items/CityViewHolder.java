package items;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row views of the saved-cities list (CityListAdapter).
 */
public class CityViewHolder {
    public LinearLayout layoutRow;
    public TextView txtId;
    public TextView txtPos;
    public TextView txtCity;
    public ImageView imgSelected;
}
