package menu;

import menucallback.MenuCallback;

import java.util.ArrayList;
import java.util.List;

/** A menu, its items' titles and the callback that hears its mode changes. */
public final class MenuModel {
    public final List<CharSequence> items = new ArrayList<>();
    /**
     * Null until assigned; a menu without one has nobody told of its mode changes.
     */
    public MenuCallback callback;
}
