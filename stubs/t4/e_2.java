// Stand-in for the outside UI engine's loader: library directory, engine and executor.
package t4;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import java.io.File;
import java.util.concurrent.Executor;

/** The loader's state: its paths (the native library directory), engine and executor. */
public class e_2 {
    public final Paths paths = new Paths();
    public Engine engine = new Engine();
    public Executor executor;

    public e_2(String nativeLibraryDir, Executor executor) {
        this.paths.nativeLibraryDir = nativeLibraryDir;
        this.executor = executor;
    }

    public static final class Paths {
        public String nativeLibraryDir;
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
            if (!new File(paths.nativeLibraryDir, "libflutter.so").isFile()) {
                throw new UnsatisfiedLinkError("couldn't find \"libflutter.so\"");
            }
        }

        public void updateRefreshRate() {
            refreshRate = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY).getRefreshRate();
        }
    }
}
