package menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/** Shows a content view in a popup window dropped down from an anchor view. */
public abstract class PopupHelper {
    public final View anchorView;
    public final View contentView;
    /**
     * Null until showPopup is called; each call replaces it with a new window.
     */
    public PopupWindow window;

    protected PopupHelper(View anchorView, View contentView) {
        this.anchorView = anchorView;
        this.contentView = contentView;
    }

    public final boolean isShowing() {
        return window != null && window.isShowing();
    }

    /**
     * Offsets x and y apply only with useOffsets; a focusable popup takes key input; a touch outside
     * closes it.
     */
    public final void showPopup(int x, int y, boolean useOffsets, boolean focusable) {
        // WRAP_CONTENT sizes the window to contentView; focusable is fixed at construction.
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        // Lets touches outside the popup reach it, so such a touch can close it.
        window.setOutsideTouchable(true);
        // Without useOffsets, an x of 10 and a y of 5 are ignored, and the popup drops directly
        // below the anchor.
        window.showAsDropDown(anchorView, useOffsets ? x : 0, useOffsets ? y : 0);
    }
}
