/*
 * Tests, under Robolectric, how a MenuPresenter opens its overflow popup and how a loader run
 * through ResultCallable reports its paths and failures. presenter() builds a presenter whose menu
 * callback counts into modeChanges, and open() runs the opcode-0 runnable directly, expecting it
 * to clear postedOpenRunnable. load() wraps a t4.e_2 loader in a ResultCallable with 3 and
 * afterwards checks that no trace section is left open. The loader's executor only collects tasks
 * into the tasks list, and its library directory is lib under the app's data directory, which
 * tests fill themselves.
 */
package app.dispatch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.analytics.ResultCallable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import menu.MenuModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class MenuAndLoaderTest {
    /**
     * JUnit builds a new instance for each test, so this count and the lists below start empty in
     * each test.
     */
    int modeChanges;
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    Context app = a.getApplication();
    /**
     * The loader is given tasks::add as its executor, so submitted runnables are kept for
     * inspection and never run.
     */
    List<Runnable> tasks = new ArrayList<>();
    File lib = new File(app.getDataDir(), "lib");

    MenuPresenter presenter(View menuView) {
        MenuPresenter p = new MenuPresenter();
        p.menu = new MenuModel();
        p.menu.callback = () -> modeChanges++;
        p.menuView = menuView;
        return p;
    }

    MenuPresenter open(View menuView, View anchor) {
        MenuPresenter p = presenter(menuView);
        // A non-null placeholder, so the assertion after run() proves the runnable cleared the
        // field rather than finding it already null.
        p.postedOpenRunnable = () -> { };
        new OpcodeRunnable(p, new OverflowPopup(a, anchor, p.menu), 0).run();
        assertNull(p.postedOpenRunnable);
        return p;
    }

    @Test
    public void overflowMenuOpensWithItsItems() {
        View anchor = new View(a);
        a.setContentView(anchor);
        MenuPresenter p = presenter(anchor);
        p.menu.items.add("Settings");
        // Called twice before the looper runs; the test expects the result to be one showing popup
        // with one row.
        p.showOverflowMenu(anchor);
        p.showOverflowMenu(anchor);
        // Runs what the presenter posted to the main looper, which is where the popup actually
        // opens.
        shadowOf(getMainLooper()).idle();
        OverflowPopup popup = p.overflowPopup;
        assertTrue(popup.isShowing());
        LinearLayout list = (LinearLayout) popup.contentView;
        assertEquals(1, list.getChildCount());
        assertEquals("Settings", ((TextView) list.getChildAt(0)).getText().toString());
        // With the popup already showing, a further call is expected to leave no open runnable
        // posted.
        p.showOverflowMenu(anchor);
        assertNull(p.postedOpenRunnable);
        // Clearing the field first shows that running opcode 0 itself stores its popup back into
        // the presenter.
        p.overflowPopup = null;
        new OpcodeRunnable(p, popup, 0).run();
        assertSame(popup, p.overflowPopup);
        assertEquals(2, modeChanges);
    }

    @Test
    public void noWindowTokenOrNoAnchorShowsNothing() {
        View attached = new View(a);
        a.setContentView(attached);
        // A fresh View never set as content has no window token, so nothing should be shown even
        // with an anchor.
        assertNull(open(new View(a), new View(a)).overflowPopup);
        assertNull(open(attached, null).overflowPopup);
        // The two failed opens together still report two mode changes.
        assertEquals(2, modeChanges);
    }

    /**
     * The assertion sits in finally so that both a return and a throw are checked for an ended
     * trace section.
     */
    Object load(t4.e_2 loader, Context ctx) {
        try {
            return new ResultCallable(loader, ctx, 3).call();
        } finally {
            assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        }
    }

    Object load(Context ctx) {
        return load(new t4.e_2(lib.getPath(), tasks::add), ctx);
    }

    @Test
    public void loaderLoadsEngineAndReturnsPaths() throws Exception {
        lib.mkdirs();
        new File(lib, "libflutter.so").createNewFile();
        // lib now holds the engine library file, so Engine.loadLibrary finds it and the load
        // returns a t4.d_2.
        t4.d_2 r = (t4.d_2) load(app);
        assertEquals(app.getFilesDir().getPath(), r.filesPath);
        assertEquals(app.getCodeCacheDir().getPath(), r.codeCachePath);
        // The first task the loader submitted is a c.a_2 whose owner is the ResultCallable itself.
        assertTrue(((c.a_2) tasks.get(0)).owner instanceof ResultCallable);
        // When the context gives no files or code-cache directory, the test expects data dir plus
        // "files" and the cache dir instead.
        r = (t4.d_2) load(new ContextWrapper(app) {
            public File getFilesDir() {
                return null;
            }

            public File getCodeCacheDir() {
                return null;
            }
        });
        assertEquals(new File(app.getDataDir(), "files").getPath(), r.filesPath);
        assertEquals(app.getCacheDir().getPath(), r.codeCachePath);
    }

    @Test
    public void missingLibraryExplained() throws Exception {
        // First pass: lib does not exist, so the message ends with "does not exist."; the loop
        // then creates lib/x.so, so the second pass ends with the listing "[x.so]".
        for (String listing : new String[] {"does not exist.", "[x.so]"}) {
            try {
                load(app);
                fail();
            } catch (UnsupportedOperationException e) {
                String m = e.getMessage();
                // The message must also name the device's CPU architecture from os.arch.
                assertTrue(m.contains(System.getProperty("os.arch")) && m.endsWith(listing));
                assertTrue(e.getCause() instanceof UnsatisfiedLinkError);
            }
            lib.mkdirs();
            new File(lib, "x.so").createNewFile();
        }
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void otherLinkErrorRethrown() {
        t4.e_2 loader = new t4.e_2(lib.getPath(), tasks::add);
        // Engine is an inner class, so its replacement needs the loader as enclosing instance; its
        // link error lacks the missing-library text and must come out unchanged.
        loader.engine = loader.new Engine() {
            @Override
            public void loadLibrary(Context context) {
                throw new UnsatisfiedLinkError("dlopen failed: cannot locate symbol");
            }
        };
        load(loader, app);
    }
}
