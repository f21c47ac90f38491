/*
 * An EditText whose constructor sets its typeface to Roboto Light, loaded from the app's assets,
 * except in the layout editor's edit mode.
 */
package talravex.jan.UNIWeather.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditText_Light extends EditText
{
	public EditText_Light(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.applyFont();
	}

	private void applyFont()
	{
		// In edit mode the asset is not loaded, so the preview keeps the default typeface.
		if (isInEditMode())
		{
			return;
		}
		
		if (!isInEditMode())
		{
			// Each instance creates its own Typeface from the asset.
			this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Roboto-Light.ttf"));
		}
	}
}
