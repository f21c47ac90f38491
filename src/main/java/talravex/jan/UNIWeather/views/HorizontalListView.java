/*
 * Lays out every adapter row side by side, shifted left by a scroll offset, and scrolls by touch.
 * A data change, or a new adapter, flags the view so the next layout drops all children and
 * creates fresh ones from the adapter with no recycling. A scroll only moves the offset and asks
 * for a new layout, which repositions the existing children. A tap picks the child under the touch
 * point and reports it as a click.
 */
package talravex.jan.UNIWeather.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's rows out side by side, scrolls them horizontally by touch and
 * reports a tapped row to its OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Set by the observer; onLayout rebuilds the children only while it is true and then clears
     * it.
     */
    private boolean dataChanged;
    /**
     * Pixels the row is shifted left; 0 puts the first row at the left edge.
     */
    private int scrollOffset;
    /**
     * Total width of all children, recomputed in each layout and used to limit scrolling.
     */
    private int contentWidth;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final GestureDetector gestures;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here makes the detector keep receiving the rest of the gesture,
                // so scrolls and taps are seen.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left. With content 1200 wide, a view
                // 400 wide and an offset of 750, a move of 100 gives min(850, 800) = 800. When the
                // content is narrower than the view, the upper limit is negative and max keeps the
                // offset at 0.
                scrollOffset = Math.max(0, Math.min((int) (scrollOffset + distanceX), contentWidth - getWidth()));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // The child index equals the adapter position because each row is added in
                    // order. Left is inclusive and right exclusive, so a touch on a shared edge
                    // goes to the right-hand child.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from reaching this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left edge, and onChanged forces the next layout to rebuild
        // the children.
        scrollOffset = 0;
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged) {
            removeAllViewsInLayout();
            // A null adapter leaves no children. Passing null as convertView makes the adapter
            // build a new row every time.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // A row without layout params gets its natural width and the full height.
                addViewInLayout(child, -1, params != null ? params
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
            dataChanged = false;
        }
        int height = bottom - top;
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // A positive width is used exactly. WRAP_CONTENT and MATCH_PARENT, both negative, are
            // measured unspecified, which gives the row its natural width. The height always
            // equals the view's height.
            child.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        // x ends at the total width minus the offset. Three rows 300 wide with an offset of 100
        // run x from -100 to 800, giving a contentWidth of 900.
        contentWidth = x + scrollOffset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector, which returns true from onDown so the view
        // keeps getting the stream.
        return gestures.onTouchEvent(event);
    }
}
