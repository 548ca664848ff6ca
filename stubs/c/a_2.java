// Stand-in for the outside UI engine's warm-up task, run on the loader's executor.
package c;

import android.graphics.Typeface;

/** Warms the default typeface for its owner. */
public final class a_2 implements Runnable {
    public final int kind;
    public final Object owner;

    public a_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
    }
}
