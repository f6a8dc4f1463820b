/*
 * Tests the navigation drawer's entries for a logged-in tenant or owner. It covers contacts with
 * their call and email actions, notifications that open a property screen or a web page, and
 * entries that open portal pages with the session ID.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import au.com.alleno.propertytracker.fragments.ContactsFragment;
import au.com.alleno.propertytracker.fragments.PropertyFragment;

import java.util.Arrays;

import org.junit.Test;

public class DrawerTest extends AppTestBase {

    @Test
    public void contactCanBeCalledAndEmailedAndUpArrowGoesBack() {
        loginAs("tess", "tenant-pass");
        drawer(0);
        assertEquals(activity.getString(R.string.section_contacts), title());
        waitFor(() -> !rows().isEmpty());
        assertEquals(Arrays.asList("Alice Agent", "Mark Manager"), rows());
        clickRow(0);
        assertEquals(activity.getString(R.string.section_contact), title());
        assertEquals("Alice Agent", text());
        click(R.id.phone);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0291234567", dial.getDataString());
        click(R.id.email);
        // The email button starts an intent that wraps the send intent in EXTRA_INTENT, the way a
        // chooser does.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"alice@propertyportal.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // On the contact detail screen the drawer is locked closed, and the home button acts as
        // up, returning to the contacts list.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLayout.getDrawerLockMode(activity.findViewById(R.id.navigation_drawer)));
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        idle();
        assertTrue(fragment() instanceof ContactsFragment);
        assertEquals(activity.getString(R.string.section_contacts), title());
    }

    @Test
    public void notificationsOpenTheirPropertyOrAddress() {
        loginAs("owen", "owner-pass");
        drawer(1);
        // The owner's notification list has three rows: the first opens a property screen and the
        // third opens a web address.
        waitFor(() -> rows().size() == 3);
        clickRow(0);
        assertTrue(fragment() instanceof PropertyFragment);
        waitFor(() -> text().equals("12 Harbour Street"));
        back();
        clickRow(2);
        assertEquals("https://portal.propertyportal.example/news", opened());
    }

    @Test
    public void linkRowsOpenThePortalsPages() {
        loginAs("tess", "tenant-pass");
        String session = "?SessionID=" + sessionId();
        drawer(2);
        assertEquals(PORTAL + "reminders" + session, opened());
        drawer(3);
        // Entry 3 opens its page without the session query, unlike entries 2, 5 and 6.
        assertEquals(PORTAL + "find", opened());
        drawer(4);
        // Entry 4 starts no activity at all.
        assertNull(nextStarted());
        drawer(5);
        assertEquals(PORTAL + "settings" + session, opened());
        drawer(6);
        assertEquals(PORTAL + "help" + session, opened());
    }
}
