package items;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row views of the icon-pack grid (IconAdapter), the icon dialog list (IconDialogAdapter) and the
 * webcam list (WebcamAdapter).
 */
public class IconViewHolder {
    public LinearLayout layoutRow;
    public TextView txtName;
    public TextView txtAuthor;
    public ImageView imgWeather;
    public ImageView imgYes;
    public ImageView imgTimelapse;
    public View check;
}
