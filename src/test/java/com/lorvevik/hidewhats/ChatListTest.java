/*
 * Runs the chat list page under Robolectric against the app's own database and the "myprefrences"
 * preferences, seeding chats through chat before Splash starts. The tests check how rows draw
 * their preview, time and unread badge. They also check how a tap hands the chat to Detail through
 * preferences, how selected chats are deleted with their texts, and how mark-all-read and a "Msg"
 * broadcast reach the open page. The rest cover the update dialog on destroy and the one-time
 * number rewrite. AsyncTask work is drained with Helpers.finishTasks before any assertion.
 */
package com.lorvevik.hidewhats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    /**
     * Built on the same application context the screens use, so rows inserted here are the rows
     * the pages read.
     */
    DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), 1);
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myprefrences", 0);

    /**
     * Gives each chat the number "+351" plus its first letter, for example Ann gets "+351A". All
     * the texts share the chat's date and its looked-up id, and have blank media columns.
     */
    void chat(String title, int unread, String date, String... texts) {
        db.insertTitle(new Chat(0, title, new byte[] { 1, 2, 3 }, unread, date, "+351" + title.charAt(0)));
        int id = db.findTitleId(title, "+351" + title.charAt(0));
        for (String text : texts)
            db.insertText(new Message(0, title, text, date, id, " ", "in", " "));
    }

    @Test
    public void rowsShowPreviewTimeAndUnreadBadge() throws Exception {
        chat("Ann", 3, "04 03 2026, 09:15 AM", "old", "a text that runs on well past the preview");
        chat("Bob", 0, "03 03 2026, 09:15 AM", "first line\nsecond line that is long");
        chat("Cid", 0, "02 03 2026, 09:15 AM", "!@@storage/emulated/0/WhatsApp/Media/WhatsApp Images/a.jpg");
        chat("Dan", 0, "01 03 2026, 09:15 AM", "hi\nthere");
        // This date cannot be read as a date, yet the row must still be listed, which is why the
        // count below is 5.
        chat("Eve", 0, "00 13 2026, 25:99 XM", "bad date"); // a date that does not parse still shows
        ListView list = Helpers.page(Helpers.start(), ChatListFragment.class).listView;

        assertEquals(5, list.getCount());
        View ann = Helpers.row(list, "Ann");
        // The preview is the last inserted text cut to its first 27 characters plus "...".
        // Counting "a text that runs on well pa" gives 27.
        assertEquals("a text that runs on well pa...", Helpers.text(ann, R.id.txtEmojicon));
        // The time column is the part of the date after the comma, with its leading space kept.
        assertEquals(" 09:15 AM", Helpers.text(ann, R.id.textView1));
        assertEquals(View.VISIBLE, ann.findViewById(R.id.textView2).getVisibility());
        assertEquals("3", Helpers.text(ann, R.id.textView2));
        assertNotNull(((ImageView) ann.findViewById(R.id.icon)).getDrawable());
        View bob = Helpers.row(list, "Bob");
        // A line break ends the preview early: "first line\nsecond…" becomes "first line...", and
        // "hi\nthere" becomes "hi...".
        assertEquals("first line...", Helpers.text(bob, R.id.txtEmojicon));
        assertEquals(View.INVISIBLE, bob.findViewById(R.id.textView2).getVisibility());
        // A text with the "!@@" prefix and an images path is previewed as "Image" instead of its
        // path.
        assertEquals("Image", Helpers.text(Helpers.row(list, "Cid"), R.id.txtEmojicon));
        assertEquals("hi...", Helpers.text(Helpers.row(list, "Dan"), R.id.txtEmojicon));
    }

    @Test
    public void noChatsShowTheEmptyText() throws Exception {
        ChatListFragment page = Helpers.page(Helpers.start(), ChatListFragment.class);
        assertEquals(View.VISIBLE, page.emptyView.getVisibility());
        assertEquals(View.GONE, page.listView.getVisibility());
    }

    @Test
    public void tappingAChatOpensItsMessages() throws Exception {
        chat("Ann", 0, "01 03 2026, 09:15 AM", "hello Ann");
        chat("Bob", 0, "02 03 2026, 09:15 AM", "hello Bob", "bye Bob");
        Splash splash = Helpers.start();
        ListView list = Helpers.page(splash, ChatListFragment.class).listView;

        // Bob's later date puts his chat in row 0, so this tap opens Bob's chat, not Ann's.
        list.performItemClick(Helpers.row(list, 0), 0, 0);

        assertEquals("Bob", prefs.getString("title", ""));
        // The number in preferences has lost its plus sign: the first-resume rewrite tested at the
        // end changed it before the tap.
        assertEquals("351B", prefs.getString("number", ""));
        assertEquals(db.findTitleId("Bob", "351B").intValue(), prefs.getInt("id", -1));
        Intent started = shadowOf(splash).getNextStartedActivity();
        // The Detail screen is built from the intent Splash started, and it reads the title the
        // tap just wrote to preferences.
        Detail detail = Robolectric.buildActivity(Detail.class, started).setup().get();
        ListView messages = detail.findViewById(R.id.list);
        assertEquals("Bob", detail.getSupportActionBar().getTitle());
        assertEquals(2, messages.getCount());
        assertEquals("bye Bob", Helpers.text(Helpers.row(messages, 1), R.id.txtEmojicon));
    }

    @Test
    public void selectedChatsAreDeletedWithTheirTexts() throws Exception {
        chat("Ann", 0, "01 03 2026, 09:15 AM", "hello Ann");
        chat("Bob", 0, "02 03 2026, 09:15 AM", "hello Bob");
        chat("Cid", 0, "03 03 2026, 09:15 AM", "hello Cid");
        ListView list = Helpers.page(Helpers.start(), ChatListFragment.class).listView;

        // Rows run newest first (Cid, Bob, Ann), so checking rows 0 and 2 selects Cid and Ann.
        list.setItemChecked(0, true);
        list.setItemChecked(2, true);
        // The list keeps its multi-choice action mode in a private field, so the test reads it by
        // reflection.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("2 selected", mode.getTitle().toString());
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirm button posted to the main looper, so that the deletion and the
        // list refresh have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, db.getTitles().size());
        assertEquals("Bob", db.getTitles().get(0).title);
        assertEquals(1, db.getTexts().size());
        assertEquals(1, list.getCount());
        assertEquals("Bob", Helpers.text(Helpers.row(list, 0), R.id.Itemname));
    }

    @Test
    public void markAllReadClearsEveryBadge() throws Exception {
        chat("Ann", 2, "01 03 2026, 09:15 AM", "hello");
        chat("Bob", 5, "02 03 2026, 09:15 AM", "hello");
        Splash splash = Helpers.start();

        shadowOf(splash).clickMenuItem(R.id.read);
        // Mark-all-read runs as an AsyncTask, so its database write and list update exist only
        // after the tasks are drained.
        Helpers.finishTasks();

        ListView list = Helpers.page(splash, ChatListFragment.class).listView;
        for (int i = 0; i < 2; i++) {
            assertEquals(0, db.getTitles().get(i).unreadCount);
            assertEquals(View.INVISIBLE, Helpers.row(list, i).findViewById(R.id.textView2).getVisibility());
        }
    }

    @Test
    public void aNewMessageBroadcastRereadsTheListOfTheOpenPageAlone() throws Exception {
        // A first Splash is set up and destroyed, leaving a page that must no longer react to
        // broadcasts.
        ActivityController<Splash> closed = Robolectric.buildActivity(Splash.class).setup();
        Helpers.finishTasks();
        ListView old = Helpers.page(closed.get(), ChatListFragment.class).listView;
        closed.pause().stop().destroy();
        Splash splash = Helpers.start();
        // The chat is inserted only after start, so only the broadcast can bring it into the list.
        chat("Ann", 1, "01 03 2026, 09:15 AM", "new");

        LocalBroadcastManager.getInstance(splash).sendBroadcast(new Intent("Msg"));
        Helpers.finishTasks();

        ChatListFragment page = Helpers.page(splash, ChatListFragment.class);
        assertEquals(View.VISIBLE, page.listView.getVisibility());
        assertEquals("Ann", Helpers.text(Helpers.row(page.listView, 0), R.id.Itemname));
        // The destroyed page's list is left without an adapter, showing that the broadcast
        // refilled only the open page.
        assertNull(old.getAdapter());
    }

    @Test
    public void closingTheAppWhileChatsUpdateClosesTheDialog() throws Exception {
        // The blocker holds the serial executor, so the chat-update task cannot finish while the
        // activity is destroyed.
        CountDownLatch hold = Helpers.holdTasks();
        Robolectric.buildActivity(Splash.class).setup().pause().stop().destroy();
        // Read before the release, so it reflects what destroy did and not the task finishing.
        boolean showing = ShadowDialog.getLatestDialog().isShowing();
        // Releasing and draining the executor keeps the blocker from stalling the tasks that
        // follow.
        hold.countDown();
        Helpers.finishTasks();
        assertFalse(showing);
    }

    @Test
    public void theFirstResumeWritesEveryChatBackOnce() throws Exception {
        chat("Ann", 0, "01 03 2026, 09:15 AM", "hello");
        Helpers.start();
        // The first resume writes each chat back with its number stripped of the plus sign, then
        // sets "updateeee" to false.
        assertEquals("351A", db.getTitles().get(0).number);
        assertFalse(prefs.getBoolean("updateeee", true));

        chat("Bob", 0, "02 03 2026, 09:15 AM", "hello");
        ListView list = Helpers.page(Helpers.start(), ChatListFragment.class).listView;
        // With the flag false, a later start leaves the new chat's "+351B" untouched.
        assertEquals("+351B", db.getTitles().get(1).number);
        assertEquals(2, list.getCount());
    }
}
