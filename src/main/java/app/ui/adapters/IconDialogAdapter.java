/*
 * Binds the choices of an icon dialog, each a display name paired with an icon key from two
 * parallel arrays. Each row shows the name and a preview drawable found by the key. It also shows
 * a checked or unchecked box, depending on whether the key equals the selected key given at
 * construction. The white flag picks both the row layout and the check drawables, so light and
 * dark dialogs share this code.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import items.IconViewHolder;

import talravex.jan.UNIWeather.R;

public class IconDialogAdapter extends ArrayAdapter<String> {
    Context context;
    private final boolean white;
    /**
     * Compared with equals on each bind, so it must not be null; it holds an icon key, not a
     * position.
     */
    private String selected;
    public String[] names;
    public String[] icons;

    public IconDialogAdapter(final Context context, int resource, String[] names, String[] icons,
                             String selected, boolean white) {
        super(context, resource, names);
        this.context = context;
        this.names = names;
        this.white = white;
        this.icons = icons;
        this.selected = selected;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup group) {
        View view = convertView;
        IconViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (white) {
                view = inflater.inflate(R.layout.white_icon_dialog_item, null);
            } else {
                view = inflater.inflate(R.layout.icon_dialog_item, null);
            }
            holder = new IconViewHolder();

            holder.txtName = (TextView) view.findViewById(R.id.txtItem);
            holder.imgWeather = (ImageView) view.findViewById(R.id.imgWeather);
            holder.check = (View) view.findViewById(R.id.check);

            view.setTag(holder);
        } else {
            holder = (IconViewHolder) view.getTag();
        }

        holder.txtName.setText(names[position]);

        // Same two-step lookup as the icon list: the string k_1 names the suffix s of the drawable
        // k_s. There is no fallback here, so a key with no k_1 string makes getString throw
        // Resources.NotFoundException.
        final String index = icons[position] + "_1";
        final int resIdIndex = context.getResources().getIdentifier(index, "string", context.getPackageName());
        final String resNameIndex = context.getResources().getString(resIdIndex);
        final String resName = icons[position] + "_" + resNameIndex;
        final int resId = context.getResources().getIdentifier(resName, "drawable",
                context.getPackageName());
        holder.imgWeather.setImageResource(resId);

        // Both states set a background because a recycled row may still show the previous item's
        // check.
        if (selected.equals(icons[position])) {
            if (white) {
                holder.check.setBackgroundResource(R.drawable.white_list_check_checked);
            } else {
                holder.check.setBackgroundResource(R.drawable.list_check_checked);
            }
        } else {
            if (white) {
                holder.check.setBackgroundResource(R.drawable.white_list_check_unchecked);
            } else {
                holder.check.setBackgroundResource(R.drawable.list_check_unchecked);
            }
        }

        return view;
    }
}
