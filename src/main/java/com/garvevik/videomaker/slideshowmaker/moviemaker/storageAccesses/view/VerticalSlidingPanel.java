/*
 * Lays out exactly two children: child 0 is the content and child 1 is the pane, which sits along
 * the bottom edge. A click on the view given to setDragView toggles the expanded flag through
 * slideTo, which asks for a new layout and tells the listener the new state at once, with no
 * animation. onMeasure sizes the pane first to its natural height, gives the content what is left,
 * and, when expanded, measures the pane again at the full height, so onLayout's bottom-aligned
 * placement then covers the whole panel. For example, in a 1000 px panel with a 200 px pane, the
 * content gets 0–800 and the pane 800–1000; when expanded the pane spans 0–1000.
 */
package com.garvevik.videomaker.slideshowmaker.moviemaker.storageAccesses.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two children: the main content, and a pane that lies collapsed at the bottom with only its
 * natural height showing. A tap on the drag view expands the pane over the whole panel, and
 * another collapses it again.
 */
public class VerticalSlidingPanel extends ViewGroup {
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelShown(View panel);
    }

    private PanelSlideListener panelSlideListener;
    /**
     * Gates only the drag view's click toggle; collapsePane still works while this is false.
     */
    private boolean dragViewTouchEvents = true;
    private boolean expanded = false;

    public VerticalSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public void setDragView(View dragView) {
        dragView.setOnClickListener(v -> {
            if (dragViewTouchEvents) {
                slideTo(!expanded);
            }
        });
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void collapsePane() {
        slideTo(false);
    }

    /**
     * The slide offset jumps straight to 1 or 0, and the listener is called even when the state
     * does not change, so collapsePane on a collapsed pane still reports onPanelCollapsed.
     */
    private void slideTo(boolean expand) {
        expanded = expand;
        requestLayout();
        View pane = getChildAt(1);
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(pane, expand ? 1f : 0f);
            if (expand) {
                panelSlideListener.onPanelExpanded(pane);
            } else {
                panelSlideListener.onPanelCollapsed(pane);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        View content = getChildAt(0);
        View pane = getChildAt(1);
        // The pane is measured first because the content's height is derived from it; AT_MOST lets
        // the pane take its natural height, capped at the panel's.
        pane.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        int collapsedHeight = pane.getMeasuredHeight();
        // The content always keeps its collapsed-state size, even while expanded, so it stays laid
        // out under the pane; the max clamps the size to zero when the pane needs the whole
        // height.
        content.measure(exactWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - collapsedHeight), MeasureSpec.EXACTLY));
        if (expanded) {
            // Measuring again with EXACTLY stretches the pane to the full height, which makes
            // paneTop in onLayout become 0.
            pane.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        View pane = getChildAt(1);
        int height = b - t;
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        // The pane's measured height alone decides where it sits: its natural height when
        // collapsed, the full height when expanded.
        int paneTop = height - pane.getMeasuredHeight();
        pane.layout(0, paneTop, pane.getMeasuredWidth(), height);
    }
}
