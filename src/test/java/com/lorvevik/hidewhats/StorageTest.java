/*
 * Exercises DatabaseHelper against a real SQLite database and checks that Crypto's encrypt and
 * decrypt round-trip. Voice and photo paths are attached later to the newest message still blank.
 * Title rows are found, updated and deleted by id, name or number. The temp and contact tables are
 * emptied by their recreate calls, and upgrade() or opening a higher version clears titles and
 * texts.
 */
package com.lorvevik.hidewhats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** DatabaseHelper on a real SQLite file, and Crypto. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    Context context = RuntimeEnvironment.getApplication();
    DatabaseHelper db = new DatabaseHelper(context, 1);

    /**
     * Adds a message from Ann; a single space marks an empty photo or voice.
     */
    void text(String text, String photo, String voice) {
        db.insertText(new Message(0, "Ann", text, "01 03 2026, 09:00 AM", 1, photo, "in", voice));
    }

    @Test
    public void voiceAndPhotoGoToTheLastRowStillBlank() {
        // With no rows, the last blank-voice id is -1, and a photo update changes 0 rows.
        assertEquals(-1, db.getLastVoiceId().intValue());
        assertEquals(0, db.updateLastTextPhoto("p1.jpg"));
        text("one", " ", " ");
        text("two", " ", " ");
        text("three", "p0.jpg", "v0.opus");

        // Row "three" already has a voice, so the last blank row is "two", with id 2.
        assertEquals(2, db.getLastVoiceId().intValue());
        db.updateTextVoice("v2.opus", context);
        db.updateLastTextPhoto("p2.jpg");

        ArrayList<Message> texts = db.getTexts();
        // Only the last blank row is filled; row "one" stays blank. The voice lands in mediaPath
        // and the photo in content.
        assertEquals(" ", texts.get(0).mediaPath);
        assertEquals(" ", texts.get(0).content);
        assertEquals("v2.opus", texts.get(1).mediaPath);
        assertEquals("p2.jpg", texts.get(1).content);
        assertEquals("v0.opus", texts.get(2).mediaPath);
        assertEquals("three", db.getLatestTextByTitle("Ann").get(0).text);
        assertEquals(0, db.getLatestTextByTitle("Bob").size());
    }

    @Test
    public void titlesAreFoundCountedUpdatedAndDeleted() {
        db.insertTitle(new Chat(0, "Ann", null, 2, "01 03 2026, 09:00 AM", "+351"));
        db.insertTitle(new Chat(0, "Bob", null, 0, "01 03 2026, 09:00 AM", "352"));
        int ann = db.findTitleId("Ann", "+351");
        // A title is matched on both name and number, so Ann with Bob's number finds nothing.
        assertNull(db.findTitleId("Ann", "352"));
        assertEquals("Bob", db.findTitleByNumber("352").title);
        assertNull(db.findTitleByNumber("353"));

        db.updateTitleCount(ann, 7);
        db.updateTitleDate(ann, "02 03 2026, 10:00 AM");
        db.updateTitlePhoto(new Chat(ann, "Ann", new byte[] { 5 }, 0, null, null));
        db.updateTitleNumber(new Chat(ann, "Ann", null, 0, null, "+351"));
        // Ann was stored with "+351" but is found by "351".
        Chat stored = db.findTitleByNumber("351");
        assertEquals(7, db.getCountByTitle("Ann").intValue());
        assertEquals("02 03 2026, 10:00 AM", stored.date);
        assertEquals(5, stored.photo[0]);
        // The id-based and Chat-based forms of the number and date updates both write the row.
        db.updateTitleNumber(ann, "9");
        db.updateTitleDate(new Chat(ann, "Ann", null, 0, "x", null));
        assertEquals("x", db.findTitleByNumber("9").date);

        db.resetCounts();
        assertEquals(0, db.getCountByTitle("Ann").intValue());
        text("hello", " ", " ");
        db.deleteTitle(ann);
        db.deleteText(ann);
        // Deleting Ann's title and texts by her id leaves only Bob's title and no texts for Ann.
        assertEquals(1, db.getTitles().size());
        assertEquals(0, db.getTextsByTitle("Ann").size());
    }

    @Test
    public void linesAreKeptUntilTheirTablesAreRecreatedAndUpgradeEmptiesAll() {
        db.insertTemp("a");
        db.insertTemp("b");
        db.insertTempOld("c");
        db.insertContact(new Contact(0, "Ann", "351"));
        // Lines come back in insertion order.
        assertEquals("[a, b]", db.getTemp().toString());
        assertEquals("[c]", db.getTempOld().toString());
        db.recreateTemp();
        db.recreateTempOld();
        db.recreateContacts();
        assertEquals(0, db.getTemp().size() + db.getTempOld().size() + db.getContacts().size());

        db.insertTitle(new Chat(0, "Ann", null, 0, "01 03 2026, 09:00 AM", "351"));
        text("hello", " ", " ");
        db.upgrade();
        assertEquals(0, db.getTitles().size() + db.getTexts().size());
        db.insertTitle(new Chat(0, "Bob", null, 0, "01 03 2026, 09:00 AM", "352"));
        db.close();
        // Reopening at version 2 after closing finds no titles, so Bob's row is cleared as well.
        assertEquals(0, new DatabaseHelper(context, 2).getTitles().size());
    }

    @Test
    public void decryptGivesBackWhatEncryptHid() {
        String secret = "meet at 9\nbring the map";
        // The secret holds a newline, so the round trip must keep line breaks.
        String hidden = Crypto.encrypt(secret);
        assertNotEquals(secret, hidden);
        assertEquals(secret, Crypto.decrypt(hidden));
    }
}
