package menucallback;

/** Told by a menu when its mode changes. */
public interface MenuCallback {
    void onMenuModeChange();
}
