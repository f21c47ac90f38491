/*
 * Lists icon sets by name and author, each with a preview image and a check mark on the chosen
 * one. The selected index does two jobs: it marks which row shows the check, and it decides where
 * previews come from. When it is 15 or less every preview comes from bundled resources; otherwise
 * every preview is decoded from a PNG in an Icons folder on external storage. Resource previews
 * resolve their drawable name in two lookups, with a fallback image when the first lookup fails.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import items.IconViewHolder;

import talravex.jan.UNIWeather.R;

public class IconAdapter extends ArrayAdapter<String> {
    Context context;
    private final boolean white;
    private int selected;
    /**
     * names, authors and icons are parallel lists read at the same position; names sets the row
     * count through the superclass.
     */
    public List<String> names;
    public List<String> authors;
    public List<String> icons;

    public IconAdapter(final Context context, int resource, List<String> names,
                       List<String> authors, List<String> icons, int selected, boolean white) {
        super(context, resource, names);
        this.context = context;
        this.names = names;
        this.authors = authors;
        this.white = white;
        this.icons = icons;
        this.selected = selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup group) {
        View view = convertView;
        IconViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (white) {
                view = inflater.inflate(R.layout.white_icon_item, null);
            } else {
                view = inflater.inflate(R.layout.icon_item, null);
            }
            holder = new IconViewHolder();

            holder.layoutRow = (LinearLayout) view.findViewById(R.id.layoutRow);
            holder.txtName = (TextView) view.findViewById(R.id.txtName);
            holder.txtAuthor = (TextView) view.findViewById(R.id.txtAuthor);
            holder.imgWeather = (ImageView) view.findViewById(R.id.imgWeather);
            holder.imgYes = (ImageView) view.findViewById(R.id.imgYes);

            view.setTag(holder);
        } else {
            holder = (IconViewHolder) view.getTag();
        }

        holder.txtName.setText(names.get(position));
        holder.txtAuthor.setText(authors.get(position));

        // The threshold tests the selected index, not the row, so all rows switch source together;
        // with selected at 16, even the row at position 2 is read from a file.
        if (selected <= 15) {
            // For an icon key k, the string resource k_1 holds a suffix s, and the preview is the
            // drawable k_s; a key with no k_1 string gets the unknown drawable instead.
            final String index = icons.get(position) + "_1";
            final int resIdIndex = context.getResources().getIdentifier(index, "string", context.getPackageName());
            int resId = 0;

            if (resIdIndex == 0) {
                resId = context.getResources().getIdentifier("unknown", "drawable",
                        context.getPackageName());
            } else {
                final String resNameIndex = context.getResources().getString(resIdIndex);
                final String resName = icons.get(position) + "_" + resNameIndex;
                resId = context.getResources().getIdentifier(resName, "drawable",
                        context.getPackageName());
            }
            holder.imgWeather.setImageResource(resId);
        } else {
            // Load from file
            final File iconFile = new File(Environment.getExternalStorageDirectory() + File.separator +
                    "UNIWeather" + File.separator + "Icons" + File.separator +
                    icons.get(position) + "_1.png");
            // The file name is the key plus _1.png. If the file is absent, only its folder is
            // created, decodeFile then returns null, and the ImageView is left without a bitmap.
            if (!iconFile.exists()) {
                iconFile.getParentFile().mkdirs();
            }
            holder.imgWeather.setImageBitmap(BitmapFactory.decodeFile(iconFile.getAbsolutePath()));
        }

        // INVISIBLE keeps the check's space, so checked and unchecked rows have the same layout.
        if (selected == position) {
            holder.imgYes.setVisibility(View.VISIBLE);
        } else {
            holder.imgYes.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
