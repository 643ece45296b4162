/*
 * Checks that chats saved through DatabaseHelper show up on the chat page opened from the app's
 * start, ordered newest first by their stored date strings.
 */
package com.lorvevik.hidewhats;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void storedChatsShowNewestFirstOnTheChatPage() throws Exception {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), 1);
        db.insertTitle(new Chat(0, "Ann", null, 0, "02 03 2026, 09:15 AM", "+351911"));
        db.insertTitle(new Chat(0, "Bob", null, 0, "02 03 2026, 01:40 PM", "+351922"));
        db.insertTitle(new Chat(0, "Cid", null, 0, "01 03 2026, 11:00 PM", "+351933"));

        ChatListFragment chats = Helpers.page(Helpers.start(), ChatListFragment.class);

        assertEquals(View.VISIBLE, chats.listView.getVisibility());
        assertEquals(View.GONE, chats.emptyView.getVisibility());
        // The order follows the real time: Bob's 1:40 PM beats Ann's 9:15 AM on the same day, and
        // Cid comes last despite 11:00 PM, because its day is earlier.
        assertEquals("Bob Ann Cid ", Helpers.column(chats.listView, R.id.Itemname));
    }
}
