package com.lorvevik.hidewhats;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not one of the tests: `mvn -q test -Dtest=Start` starts the app from its launcher activity
 * Splash under Robolectric and prints what the chat page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Helpers.finishTasks();
        ChatListFragment page = Helpers.page(splash, ChatListFragment.class);
        System.out.println("== " + splash.getSupportActionBar().getTitle());
        if (page.emptyView.getVisibility() == View.VISIBLE)
            System.out.println(page.emptyView.getText());
        for (int i = 0; page.listView.getVisibility() == View.VISIBLE && i < page.listView.getCount(); i++) {
            View row = page.listView.getAdapter().getView(i, null, page.listView);
            System.out.println(((TextView) row.findViewById(R.id.Itemname)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtEmojicon)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.textView1)).getText());
        }
    }
}
