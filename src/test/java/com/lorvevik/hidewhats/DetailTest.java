/*
 * Builds chats with texts in the app's database, writes the chat title to "myprefrences", starts
 * Detail under Robolectric and draws its list rows through the adapter. The tests check day
 * headers, the unread divider, in and out bubble layout, and the photo and voice-note taps that
 * start other activities. They also check that drawing a photo row leaves no handle open on the
 * image. Image files are written under a relative "storage" folder, and removeImage deletes that
 * folder after each test.
 */
package com.lorvevik.hidewhats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mediedictionary.playerlibrary.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

/** The chat screen's rows, as MessageAdapter draws them. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * A relative path, so the file lands under the test's working directory. The "!@@" prefix is
     * added to it in the message content.
     */
    File image = new File("storage/emulated/0/WhatsApp/Media/WhatsApp Images/photo.png");

    @After
    public void removeImage() {
        ScreensTest.delete(new File("storage"));
    }

    @Test
    public void rowsShowDayHeadersUnreadDividerBubblesAndMedia() throws Exception {
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", image);
        // Formatted like the stored dates, so that the photo and voice-note rows fall on the
        // current day.
        String today = new SimpleDateFormat("dd MM yyyy").format(new Date());
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), 1);
        db.insertTitle(new Chat(0, "Ann", null, 1, today + ", 10:00 AM", "351"));
        int id = db.findTitleId("Ann", "351");
        db.insertText(new Message(0, "Ann", "old hello", "02 01 2026, 09:00 AM", id, " ", "in", " "));
        db.insertText(new Message(0, "Ann", "my reply", "02 01 2026, 09:05 AM", id, " ", "out", " "));
        // Content with the "!@@" prefix marks this text as a photo at the path that follows.
        db.insertText(new Message(0, "Ann", "a photo", today + ", 10:00 AM", id, "!@@" + image.getPath(), "in", " "));
        db.insertText(new Message(0, "Ann", "a voice note", today + ", 10:01 AM", id, " ", "in",
                "storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes/202611/x.opus"));
        // Detail reads the chat title from this preference in onResume, so it must be written
        // before the activity is set up.
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefrences", 0).edit().putString("title", "Ann").commit();

        Detail detail = Robolectric.buildActivity(Detail.class).setup().get();
        ListView list = detail.findViewById(R.id.list);
        assertEquals(4, list.getCount());

        View first = Helpers.row(list, 0);
        // A day that is not the current one shows its date text as the header.
        assertEquals("02 01 2026", Helpers.text(first, R.id.textViewdate));
        assertEquals(" 09:00 AM", Helpers.text(first, R.id.textdate));
        assertEquals("old hello", Helpers.text(first, R.id.txtEmojicon));
        assertEquals(View.GONE, first.findViewById(R.id.imageView1).getVisibility());
        // An incoming bubble keeps a 20 left margin; the outgoing one below is pushed right with
        // 110.
        assertEquals(20, ((LinearLayout.LayoutParams) first.findViewById(R.id.lin_chat).getLayoutParams()).leftMargin);

        View reply = Helpers.row(list, 1);
        // The reply is on the same day as the row above it, so no header is shown.
        assertEquals(View.GONE, reply.findViewById(R.id.lin2).getVisibility());
        LinearLayout.LayoutParams out = (LinearLayout.LayoutParams) reply.findViewById(R.id.lin_chat).getLayoutParams();
        assertEquals(Gravity.RIGHT, out.gravity);
        assertEquals(110, out.leftMargin);

        View photo = Helpers.row(list, 2);
        // The current day's header reads "Today" instead of its date.
        assertEquals("Today", Helpers.text(photo, R.id.textViewdate));
        // The unread divider is hidden here because the chat's unread count of 1 covers only the
        // last row.
        assertEquals(View.GONE, photo.findViewById(R.id.lin1).getVisibility());
        assertEquals(View.VISIBLE, photo.findViewById(R.id.imageView1).getVisibility());
        photo.findViewById(R.id.imageView1).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer intent carries the image type, here png.
        assertEquals("image/png", viewer.getType());

        View voice = Helpers.row(list, 3);
        assertEquals(View.GONE, voice.findViewById(R.id.lin2).getVisibility());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.lin1).getVisibility());
        // With unread count 1, the divider sits above the single last message and shows the count.
        assertEquals("1 UNREAD MESSAGES", Helpers.text(voice, R.id.textViewunread));
        voice.findViewById(R.id.lin_chat).performClick();
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("file:///storage/emulated/0/WhatsApp/Media/WhatsApp Voice Notes/202611/x.opus",
                player.getStringExtra("url"));
    }

    @Test
    public void photoRowsCloseTheFilesTheyOpen() throws Exception {
        File other = new File("storage/emulated/0/Pictures/photo.png");
        for (File file : new File[] { image, other }) {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        }
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), 1);
        // No chat row is inserted: Detail finds texts by title alone, so the texts are enough.
        db.insertText(new Message(0, "Ann", "a photo", "02 01 2026, 09:00 AM", 1, "!@@" + image.getPath(), "in", " "));
        db.insertText(new Message(0, "Ann", "a picture", "02 01 2026, 09:01 AM", 1, "!@@" + other.getPath(), "in", " "));
        RuntimeEnvironment.getApplication().getSharedPreferences("myprefrences", 0).edit().putString("title", "Ann").commit();

        ListView list = Robolectric.buildActivity(Detail.class).setup().get().findViewById(R.id.list);
        for (int row = 0; row < 2; row++) {
            // Draws the row; decoding its photo is what could leave a file open.
            Helpers.row(list, row);
            // Lists this process's open file descriptors on Linux. Both image files are named
            // photo.png, so a match on that name means a row left its image open.
            for (File open : new File("/proc/self/fd").listFiles())
                assertFalse(open.getCanonicalPath().endsWith("photo.png"));
        }
    }
}
