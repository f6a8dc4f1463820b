package au.com.alleno.propertytracker;

import org.junit.Test;

/**
 * The app's start, not a test: the portal stand-in runs, and MainActivity is launched in
 * Robolectric pointed at it, logs in as -Dlogin/-Dpassword and prints what it shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        loginAs(System.getProperty("login"), System.getProperty("password"));
        System.out.println("MainActivity shows " + title() + ": " + rows());
    }
}
