package app.dispatch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.view.View;
import app.analytics.ResultCallable;
import java.io.File;
import java.util.*;
import menu.MenuModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class MenuAndLoaderTest {
    int modeChanges;
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    Context app = a.getApplication();
    List<Runnable> tasks = new ArrayList<>();
    Error failure;
    t4.e_2.Engine engine = new t4.e_2.Engine() {
        @Override
        public void loadLibrary(Context context) {
            this.context = context;
            if (failure != null) throw failure;
        }
    };

    MenuPresenter open(View menuView, View anchor) {
        MenuPresenter p = new MenuPresenter();
        p.menu = new MenuModel();
        p.menu.callback = () -> modeChanges++;
        p.menuView = menuView;
        p.postedOpenRunnable = () -> {};
        new OpcodeRunnable(p, new OverflowPopup(a, anchor), 0).run();
        assertNull(p.postedOpenRunnable);
        return p;
    }

    @Test
    public void overflowShownAtAttachedAnchor() {
        View anchor = new View(a);
        a.setContentView(anchor);
        MenuPresenter p = open(anchor, anchor);
        OverflowPopup popup = p.overflowPopup;
        assertTrue(popup.isShowing());
        p.overflowPopup = null;
        new OpcodeRunnable(p, popup, 0).run();
        assertSame(popup, p.overflowPopup);
        assertEquals(2, modeChanges);
    }

    @Test
    public void noWindowTokenOrNoAnchorShowsNothing() {
        View attached = new View(a);
        a.setContentView(attached);
        assertNull(open(new View(a), new View(a)).overflowPopup);
        assertNull(open(attached, null).overflowPopup);
        assertEquals(2, modeChanges);
    }

    Object load(Context ctx, String dir) {
        t4.e_2 loader = new t4.e_2(dir, tasks::add);
        if (engine != null) loader.e = engine;
        try {
            return new ResultCallable(loader, ctx, 3).call();
        } finally {
            assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        }
    }

    @Test
    public void loaderLoadsEngineAndReturnsPaths() {
        t4.d_2 r = (t4.d_2) load(app, "lib");
        assertEquals(app.getFilesDir().getPath(), r.filesPath);
        assertEquals(app.getCodeCacheDir().getPath(), r.codeCachePath);
        assertTrue(engine.refreshRate > 0);
        assertTrue(((c.a_2) tasks.get(0)).owner instanceof ResultCallable);
        r = (t4.d_2) load(new ContextWrapper(app) {
            public File getFilesDir() { return null; }
            public File getCodeCacheDir() { return null; }
        }, "lib");
        assertEquals(new File(app.getDataDir(), "files").getPath(), r.filesPath);
        assertEquals(app.getCacheDir().getPath(), r.codeCachePath);
    }

    @Test
    public void missingLibraryExplained() throws Exception {
        failure = new UnsatisfiedLinkError("dlopen failed: library \"libflutter.so\" not found");
        File dir = new File(app.getDataDir(), "lib");
        for (String listing : new String[] {"does not exist.", "[x.so]"}) {
            try {
                load(app, dir.getPath());
                fail();
            } catch (UnsupportedOperationException e) {
                String m = e.getMessage();
                assertTrue(m.contains(System.getProperty("os.arch")) && m.endsWith(listing));
                assertSame(failure, e.getCause());
            }
            dir.mkdirs();
            new File(dir, "x.so").createNewFile();
        }
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void otherLinkErrorRethrown() {
        engine = null;
        load(app, "lib");
    }
}
