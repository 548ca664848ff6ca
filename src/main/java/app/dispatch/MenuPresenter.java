package app.dispatch;

import android.view.View;

import menu.MenuModel;

/** Presents a menu in a view; an overflow popup is opened by a posted runnable (OpcodeRunnable case 0). */
public final class MenuPresenter {
    public MenuModel menu;
    public View menuView;
    public OverflowPopup overflowPopup;
    public Runnable postedOpenRunnable;
}
