package items;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one navigation drawer row (DrawerAdapter).
 */
public class MenuViewHolder {
    public LinearLayout layoutMenu;
    public LinearLayout mainLayoutMenu;
    public TextView title;
    public ImageView icon;
}
