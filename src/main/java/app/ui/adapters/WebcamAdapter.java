/*
 * Shows webcams as rows with a title, a city and country line, a timelapse marker and a photo
 * loaded by Glide. The thumbnail flag, fixed at construction, picks for every row either the small
 * image URL or the large one. The white flag picks the light or dark layout. The items list is the
 * one handed to the superclass, so it sets the row count and is read by position on each bind.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;

import items.IconViewHolder;
import model.Webcam;

import talravex.jan.UNIWeather.R;

public class WebcamAdapter extends ArrayAdapter<Webcam> {
    Context context;
    /**
     * Both flags are final, so switching image size or theme means building a new adapter.
     */
    private final boolean thumbnail, white;
    public ArrayList<Webcam> items;
    private final DrawableCrossFadeFactory imageOptions = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true).build();

    public WebcamAdapter(final Context context, final int resource, ArrayList<Webcam> items,
                         final boolean thumbnail, final boolean white) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.white = white;
        this.thumbnail = thumbnail;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup group) {
        View view = convertView;
        IconViewHolder holder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (white) {
                view = inflater.inflate(R.layout.white_icon_webcam, null);
            } else {
                view = inflater.inflate(R.layout.icon_webcam, null);
            }
            holder = new IconViewHolder();
            // Timelapse icon
            holder.imgTimelapse = (ImageView) view.findViewById(R.id.imgTimelapse);
            // Webcam name
            holder.txtName = (TextView) view.findViewById(R.id.txtName);
            // The author view is reused to show the place: city X in country Y reads "X, Y".
            holder.txtAuthor = (TextView) view.findViewById(R.id.txtAuthor);
            // Photo
            holder.imgWeather = (ImageView) view.findViewById(R.id.imgWeather);

            view.setTag(holder);
        } else {
            holder = (IconViewHolder) view.getTag();
        }

        holder.txtName.setText(items.get(position).getTitle());
        holder.txtAuthor.setText(items.get(position).getCity() + ", " + items.get(position).getCountry());
        if (items.get(position).hasTimelapse()) {
            holder.imgTimelapse.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned across
            // rows.
            holder.imgTimelapse.setVisibility(View.INVISIBLE);
        }
        // Loading into a recycled ImageView replaces that view's earlier request, so an image
        // still loading for the previous item does not land in this row.
        Glide.with(holder.imgWeather)
                .load(thumbnail ? items.get(position).getImageUrl() :
                        items.get(position).getImageUrlLarge())
                .transition(DrawableTransitionOptions.withCrossFade(imageOptions))
                .into(holder.imgWeather);

        return view;
    }
}
