/*
 * Tests the property screen reached from an owner's portfolio. It covers the location, details and
 * notifications sub-screens with back navigation, and the web buttons, whose links carry the
 * property ID, the occupancy ID, or both.
 */
package au.com.alleno.propertytracker;

import static org.junit.Assert.*;

import au.com.alleno.propertytracker.fragments.PropertyFragment;

import java.util.Arrays;

import org.junit.Test;

public class PropertyTest extends AppTestBase {

    @Test
    public void portfolioRowOpensPropertyWhoseButtonsOpenItsScreens() {
        loginAs("owen", "owner-pass");
        clickRow(1);
        assertTrue(fragment() instanceof PropertyFragment);
        assertEquals("4/88 Beach Road", title());
        // Waits until the property request has succeeded once before opening any sub-screen.
        waitFor(() -> count("api/Property 200") == 1);
        click(R.id.location);
        assertEquals(activity.getString(R.string.section_location), title());
        assertTrue(text(), text().contains("4/88 Beach Road\nBondi NSW 2026\n-33.8915, 151.2767"));
        back();
        assertEquals("4/88 Beach Road", title());
        click(R.id.details);
        assertEquals(activity.getString(R.string.section_moredetails), title());
        assertTrue(text(), text().contains("Bedrooms: 2\nRent: 720"));
        back();
        click(R.id.notifications);
        assertEquals(activity.getString(R.string.section_notifications), title());
        waitFor(() -> !rows().isEmpty());
        assertEquals(Arrays.asList("Rent is due at 4/88 Beach Road"), rows());
        back();
        // Two backs leave the notifications screen and then the property screen, returning to the
        // portfolio.
        back();
        assertEquals(activity.getString(R.string.section_portfolio), title());
    }

    @Test
    public void webButtonsOpenOwnersAndTenantsPages() {
        loginAs("owen", "owner-pass");
        String session = "?SessionID=" + sessionId();
        clickRow(0);
        click(R.id.maintenance);
        assertEquals(PORTAL + "maintenance" + session + "&PropertyEID=P100", opened());
        back();
        clickRow(1);
        click(R.id.inspections);
        // On the second property, inspections carries only the occupancy ID, while financials
        // carries both IDs.
        assertEquals(PORTAL + "inspections" + session + "&OccupancyEID=O210", opened());
        click(R.id.financials);
        assertEquals(PORTAL + "financials" + session + "&PropertyEID=P200&OccupancyEID=O210", opened());
    }
}
