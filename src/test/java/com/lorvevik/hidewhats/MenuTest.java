/*
 * Checks the options menus of both pages of Splash. Each page builds its own menu: the chats page
 * has read and the contacts page has refresh. Both pages start the same about, rate, share and
 * privacy targets. switchLanguage answers the language dialog, checks that Splash finishes and
 * asks to restart itself, and then builds the restarted Splash. Two switches in a row, from the
 * chats page and then from the contacts page, show the empty-chats text moving to Portuguese and
 * back.
 */
package com.lorvevik.hidewhats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Store page address that the rate intent opens and the share text ends with.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.lorvevik.hidewhats";

    @Test
    public void eachPageHasItsOwnOptionsMenu() throws Exception {
        Splash splash = Helpers.start();
        Menu chats = Helpers.optionsMenu(splash);
        ((ViewPager) splash.findViewById(R.id.pager)).setCurrentItem(1);
        Menu contacts = Helpers.optionsMenu(splash);

        // The chats menu has 6 items and the contacts menu 7, and neither holds the other page's
        // own action.
        assertEquals(6, chats.size());
        assertTrue(chats.findItem(R.id.read) != null && chats.findItem(R.id.refresh) == null);
        assertEquals(7, contacts.size());
        assertTrue(contacts.findItem(R.id.refresh) != null && contacts.findItem(R.id.read) == null);
    }

    @Test
    public void bothPagesOpenAboutStoreShareAndPrivacy() throws Exception {
        Splash splash = Helpers.start();
        ShadowActivity shadow = shadowOf(splash);
        // Runs the same checks on each page in turn, since each page adds these items itself.
        for (int page = 0; page < 2; page++) {
            ((ViewPager) splash.findViewById(R.id.pager)).setCurrentItem(page);
            shadow.clickMenuItem(R.id.about);
            assertEquals(About.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
            shadow.clickMenuItem(R.id.rate);
            Intent rate = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals(STORE, rate.getDataString());
            shadow.clickMenuItem(R.id.share);
            Intent share = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The share text is the app's share string, one space and the store address.
            assertEquals(splash.getString(R.string.text_share_app) + " " + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
            shadow.clickMenuItem(R.id.privacy);
            assertEquals("http://privacypolicies.com/privacy/view/iIVgUK", shadow.getNextStartedActivity().getDataString());
        }
    }

    /** Answers the language dialog of the page shown and starts the Splash that the app restarts. */
    static Splash switchLanguage(Splash splash, int page) throws Exception {
        ((ViewPager) splash.findViewById(R.id.pager)).setCurrentItem(page);
        shadowOf(splash).clickMenuItem(R.id.lang);
        // Confirming the dialog switches the language; the change takes effect only once the app
        // restarts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The old Splash finishes rather than reloading itself in place.
        assertTrue(splash.isFinishing());
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
        // The restarted Splash comes from the intent the old one sent, so it starts with the new
        // language.
        Splash restarted = Robolectric.buildActivity(Splash.class, restart).setup().get();
        Helpers.finishTasks();
        return restarted;
    }

    @Test
    public void languageSwitchesToPortugueseAndBack() throws Exception {
        // With no chats stored, the empty view's text shows which language is in use.
        Splash portuguese = switchLanguage(Helpers.start(), 0);
        assertEquals("Nenhuma conversa ainda. As novas mensagens aparecem aqui.",
                Helpers.page(portuguese, ChatListFragment.class).emptyView.getText().toString());

        // A second switch, this time from the contacts page, returns to English.
        Splash english = switchLanguage(portuguese, 1);
        assertEquals("No chats yet. New messages show up here.",
                Helpers.page(english, ChatListFragment.class).emptyView.getText().toString());
    }
}
