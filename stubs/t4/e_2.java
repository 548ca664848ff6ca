// Stand-in for the outside UI engine's loader: library directory, engine and executor.
package t4;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.io.File;
import java.util.concurrent.Executor;

/** The loader's state: d.d is the native library directory, e the engine, f the executor. */
public class e_2 {
    public final Dir d = new Dir();
    public Engine e = new Engine();
    public Executor f;

    public e_2(String nativeLibraryDir, Executor f) {
        this.d.d = nativeLibraryDir;
        this.f = f;
    }

    public static final class Dir {
        public String d;
    }

    /**
     * Finds the engine's native library in the loader's directory (the engine itself is not
     * rebuilt, so nothing is loaded) and reads the display refresh rate.
     */
    public class Engine {
        public Context context;
        public float refreshRate;

        public void loadLibrary(Context context) {
            this.context = context;
            if (!new File(d.d, "libflutter.so").isFile()) {
                throw new UnsatisfiedLinkError("couldn't find \"libflutter.so\"");
            }
        }

        public void updateRefreshRate() {
            refreshRate = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY).getRefreshRate();
        }
    }
}
