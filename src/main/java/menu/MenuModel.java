package menu;

import menucallback.MenuCallback;

/** A menu and the callback that hears its mode changes. */
public final class MenuModel {
    public MenuCallback callback;
}
