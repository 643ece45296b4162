package com.lorvevik.hidewhats;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the tests share: starting the app, waiting for its AsyncTasks and reading list rows. */
class Helpers {

    /** Waits until every AsyncTask the app started has run, then runs their onPostExecute. */
    static void finishTasks() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        FutureTask<Void> last = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds back the AsyncTasks started from now on until the latch counts down. */
    static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { hold.await(); } catch (InterruptedException e) { }
        });
        return hold;
    }

    /** Runs the main looper until done holds, for work that another thread posts to it. */
    static void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the app from its launcher activity, as the user does. */
    static Splash start() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        finishTasks();
        return splash;
    }

    /** The options menu as the activity builds it for the action bar, from the page shown. */
    static Menu optionsMenu(FragmentActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static View row(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++)
            if (text(row(list, i), R.id.Itemname).equals(title))
                return row(list, i);
        throw new AssertionError("no row " + title);
    }

    /** The text that each row shows in the view with this id, each followed by a space. */
    static String column(ListView list, int id) {
        String texts = "";
        for (int i = 0; i < list.getCount(); i++)
            texts += text(row(list, i), id) + " ";
        return texts;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
