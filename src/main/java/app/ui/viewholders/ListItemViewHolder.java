package app.ui.viewholders;

import android.view.View;
import android.widget.TextView;

/**
 * The views of one dialog list row (simple, two-line and radio lists).
 */
public class ListItemViewHolder {
    public TextView text;
    public TextView subtext;
    public View check;
}
