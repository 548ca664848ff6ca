package app.dispatch;

import android.view.View;

import menu.MenuModel;

/** Presents a menu in a view; an overflow popup is opened by a posted runnable (OpcodeRunnable case 0). */
public final class MenuPresenter {
    public MenuModel menu;
    public View menuView;
    public OverflowPopup overflowPopup;
    public Runnable postedOpenRunnable;

    /** Posts the opening of the overflow menu at the anchor, unless it is showing or already posted. */
    public final void showOverflowMenu(View anchorView) {
        // A non-null posted runnable marks a pending open, so repeated calls before it runs do not
        // post a second popup.
        if ((overflowPopup != null && overflowPopup.isShowing()) || postedOpenRunnable != null) {
            return;
        }
        // The popup is built now, with the menu's items as they are at this moment.
        postedOpenRunnable = new OpcodeRunnable(this, new OverflowPopup(menuView.getContext(), anchorView, menu), 0);
        menuView.post(postedOpenRunnable);
    }
}
