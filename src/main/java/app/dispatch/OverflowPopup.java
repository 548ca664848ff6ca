package app.dispatch;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import menu.PopupHelper;

/** The overflow menu's popup: a list layout dropped down from the overflow button. */
public final class OverflowPopup extends PopupHelper {
    public OverflowPopup(Context context, View anchorView) {
        super(anchorView, new LinearLayout(context));
    }
}
