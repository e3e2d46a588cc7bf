/*
 * A CoordinatorLayout behavior for a FloatingActionButton that hides the button when nested
 * scrolling content consumes downward movement and shows it again on upward movement, reacting
 * only to vertical scrolls.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FAB_Float_on_Scroll extends FloatingActionButton.Behavior {
    /**
     * This two-argument constructor is the form CoordinatorLayout needs to create the behavior
     * when a layout names it in app:layout_behavior.
     */
    public FAB_Float_on_Scroll(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        // Returning true only for vertical scrolls means horizontal nested scrolls never reach
        // onNestedScroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // A hidden button is left INVISIBLE, not GONE, because the coordinator sends no nested
        // scroll events to a GONE child; it is shown again only from INVISIBLE.
        if (child.getVisibility() == View.VISIBLE && dyConsumed > 0) {
            // A positive dyConsumed means the content scrolled toward its end. The listener then
            // leaves the button INVISIBLE once the hide animation ends.
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (child.getVisibility() == View.INVISIBLE && dyConsumed < 0) {
            child.show();
        }
    }
}
