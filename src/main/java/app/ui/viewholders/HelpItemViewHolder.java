package app.ui.viewholders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of a help topic list (HelpListAdapter, WhiteHelpListAdapter).
 */
public class HelpItemViewHolder {
    public ImageView image;
    public TextView value;
    public TextView desc;
}
