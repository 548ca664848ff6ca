package app.dispatch;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import menu.MenuModel;
import menu.PopupHelper;

/** The overflow menu's popup: a list of the menu's items dropped down from the overflow button. */
public final class OverflowPopup extends PopupHelper {
    public OverflowPopup(Context context, View anchorView, MenuModel menu) {
        // The new layout is passed up as the content view, then read back as contentView to fill
        // it.
        super(anchorView, new LinearLayout(context));
        LinearLayout list = (LinearLayout) contentView;
        list.setOrientation(LinearLayout.VERTICAL);
        // One TextView per title, in menu order. An empty menu gives an empty list.
        for (CharSequence title : menu.items) {
            TextView item = new TextView(context);
            item.setText(title);
            list.addView(item);
        }
    }
}
