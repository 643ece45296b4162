/*
 * Robolectric tests for three screens: the About page with its mail link and ad banner, the
 * send-failed dialog, and the voice-note list. Flags are written to the "myprefrences" preferences
 * before an activity is built, so its setup sees them. Voice-note files are created under a
 * relative "storage" tree with chosen modification times. They are removed after every test, so
 * each test starts with no notes.
 */
package com.lorvevik.hidewhats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mediedictionary.playerlibrary.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** About, the send-failed dialog and the voice-note list. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A relative path, so it resolves against the test's working directory; note() builds under it
     * and removeVoiceNotes deletes its top "storage" directory.
     */
    static final File VOICE_NOTES = new File("storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes");
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myprefrences", 0);

    @Test
    public void aboutShowsItsTextMailsAndClosesOnUp() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views are laid out and the height check below means something.
        About about = Robolectric.buildActivity(About.class).setup().get();
        TextView text = about.findViewById(R.id.textAbout);
        assertEquals(about.getString(R.string.text_about), text.getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.adView1).getVisibility());
        assertTrue(text.getHeight() > 0);

        ((ViewGroup) text.getParent()).getChildAt(1).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Intent.createChooser nests its target as EXTRA_INTENT, so the mail intent is read back
        // from there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());

        // Clicking android.R.id.home stands for the action bar's Up arrow.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void removeAdsHidesTheBannerAndBackCloses() {
        // commit() writes synchronously, so the activity built on the next line already sees
        // remove_ads.
        prefs.edit().putBoolean("remove_ads", true).commit();
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.adView1).getVisibility());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void eitherSendFailedButtonReturnsToTheChatAndClearsTheFlags() {
        // getBoolean(flag, true) below reads a missing key as true, so the screen must store each
        // flag as false, not just remove it.
        String[] flags = { "send_fail", "Call", "CallOk", "CallEnd", "setCount", "seenIsMyapp", "CallVideo" };
        // The whole case runs once per button, and all flags are set to true again at the start of
        // each pass.
        for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
            for (String flag : flags)
                prefs.edit().putBoolean(flag, true).commit();
            ActivityDialog activity = Robolectric.buildActivity(ActivityDialog.class).setup().get();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog can't be cancelled, so a button press is the only way out.
            assertFalse(shadowOf(dialog).isCancelable());

            dialog.getButton(button).performClick();
            // Running the main looper's queued work lets whatever the click posted finish before
            // the started intents are read.
            shadowOf(Looper.getMainLooper()).idle();

            // Detail starts from the base context, so the two starts may be recorded in either order.
            String started = "";
            // Drains every recorded start, naming each by class when it has a component and by
            // action otherwise. Each name is followed by a space.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
                started += (i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()) + " ";
            assertTrue(started.contains(Detail.class.getName()));
            // The positive button must also open the locale settings, and the negative button must
            // not.
            assertEquals(button == AlertDialog.BUTTON_POSITIVE, started.contains(Settings.ACTION_LOCALE_SETTINGS));
            for (String flag : flags)
                assertFalse(flag, prefs.getBoolean(flag, true));
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Creates the folder and an empty file, then sets its modification time, which the list sorts
     * by.
     */
    static File note(String folder, String name, long modified) throws Exception {
        File file = new File(new File(VOICE_NOTES, folder), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @After
    public void removeVoiceNotes() {
        delete(new File("storage"));
    }

    /**
     * Depth first, because File.delete fails on a directory that still has entries. listFiles
     * gives null for a plain file, which ends the recursion.
     */
    static void delete(File file) {
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++)
            delete(inside[i]);
        file.delete();
    }

    @Test
    public void voiceNotesShowTheNewestFolderThenAllNewestFirstAndPlay() throws Exception {
        // Both folders hold x and y in opposite orders by age, so no one listing order of the file
        // system gives the newest-first order in both.
        long t = 1_700_000_000_000L;
        note("old", "x.opus", t + 2000);
        note("old", "y.opus", t + 3000);
        note("old", "w.opus", t);
        File x = note("new", "x.opus", t + 5000);
        note("new", "y.opus", t + 4000);
        // Folder times are set after their files are made, since adding a file can change a
        // folder's time; "new" at t+5000 is the newest folder.
        new File(VOICE_NOTES, "old").setLastModified(t + 3000);
        new File(VOICE_NOTES, "new").setLastModified(t + 5000);

        WhatsAu screen = Robolectric.buildActivity(WhatsAu.class).setup().get();
        Helpers.finishTasks();
        ListView list = screen.findViewById(R.id.listView1);
        // Only the newest folder is listed at first: its two notes.
        assertEquals(2, list.getCount());
        assertTrue(list.getHeight() > 0);
        View seeAll = screen.findViewById(R.id.button);
        assertEquals(View.VISIBLE, seeAll.getVisibility());

        seeAll.performClick();
        Helpers.finishTasks();
        // All notes are sorted by time across both folders: new/x t+5000, new/y t+4000, old/y
        // t+3000, old/x t+2000, w t.
        assertEquals("x.opus y.opus y.opus x.opus w.opus ", Helpers.column(list, android.R.id.text1));
        assertEquals(View.GONE, seeAll.getVisibility());

        list.performItemClick(Helpers.row(list, 0), 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file:///" + x.getAbsolutePath(), play.getStringExtra("url"));
    }

    @Test
    public void anEmptyNewestFolderStillOffersTheOlderNotes() throws Exception {
        note("old", "x.opus", 1_700_000_000_000L);
        new File(VOICE_NOTES, "old").setLastModified(1_700_000_000_000L);
        // "new" keeps its creation time, later than the fixed time given to "old", so it is the
        // newest folder but empty.
        new File(VOICE_NOTES, "new").mkdirs();

        WhatsAu screen = Robolectric.buildActivity(WhatsAu.class).setup().get();
        Helpers.finishTasks();
        View seeAll = screen.findViewById(R.id.button);
        // The see-all button is still offered even though the newest folder shows nothing.
        assertEquals(View.VISIBLE, seeAll.getVisibility());
        seeAll.performClick();
        Helpers.finishTasks();
        assertEquals(1, ((ListView) screen.findViewById(R.id.listView1)).getCount());
    }

    @Test
    public void closingTheVoiceNotesWhileTheyLoadClosesTheDialogAndLeavesTheViews() throws Exception {
        // Background tasks block until the latch is counted down, so the screen can be destroyed
        // while loading is still pending.
        CountDownLatch hold = Helpers.holdTasks();
        ActivityController<WhatsAu> screen = Robolectric.buildActivity(WhatsAu.class).setup();
        screen.pause().stop().destroy();
        // Read before the load is released, so the assertion proves destroying the screen alone
        // dismissed the dialog.
        boolean showing = ShadowDialog.getLatestDialog().isShowing();
        hold.countDown();
        Helpers.finishTasks();
        assertFalse(showing);
        // The held load finished after destroy and still left the empty text hidden.
        assertEquals(View.GONE, screen.get().findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void noVoiceNoteFolderShowsTheEmptyText() throws Exception {
        WhatsAu screen = Robolectric.buildActivity(WhatsAu.class).setup().get();
        Helpers.finishTasks();
        // With no voice-note folder, getVoiceNotes(0) returns null, and the screen shows only the
        // empty text.
        assertNull(screen.getVoiceNotes(0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.button).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.listView1).getVisibility());
    }
}
