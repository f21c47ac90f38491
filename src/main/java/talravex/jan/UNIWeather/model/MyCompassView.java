/*
 * Draws a red needle from the centre of the view at the angle passed to setDegrees, and writes
 * that angle as a whole number with a degree sign at the centre. Nothing is drawn until setDegrees
 * has been called once. Each call stores the angle and asks for a redraw through invalidate.
 */
package talravex.jan.UNIWeather.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MyCompassView extends View {

    private Paint paint;

    private float degrees;

    /**
     * Starts true in init and is cleared by the first setDegrees call; while it is true, onDraw
     * draws nothing.
     */
    private boolean empty;

    public MyCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.degrees= 0;
        this.paint= new Paint(Paint.ANTI_ALIAS_FLAG);
        init();
    }

    private void init(){
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextSize(40f);
        empty= true;
    }

    public void setDegrees(float degrees) {
        this.empty= false;
        this.degrees = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // These are half the measured size, so they give the centre point of the view rather than
        // its full width and height.
        int width= getMeasuredWidth()/2;
        int height= getMeasuredHeight()/2;

        // The needle length is 90% of the smaller half-dimension, so it stays inside the view; a
        // 400x300 view gives centre (200,150) and radius 135.
        float radius= (float) ((width>height? height:width) * 0.9);
        if (!empty){

            paint.setColor(Color.RED);
            paint.setStrokeWidth(5f);
            // The negated angle in radians; for 90 degrees, sin is about -1 and cos about 0, so
            // the needle ends near (centreX - radius, centreY), pointing left.
            double val= -degrees*3.14/180;
            canvas.drawLine(width, height, (float) (width+ Math.sin(val)*radius), (float) (height-Math.cos(val)*radius), paint);
            paint.setStrokeWidth(1f);
            canvas.drawText(String.valueOf((int) degrees)+"\u00b0", width, height, paint);
        }
    }


    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // Takes the full size the parent offers, whatever the spec mode.
        setMeasuredDimension(MeasureSpec.getSize(wSpec), MeasureSpec.getSize(hSpec));
    }
}
