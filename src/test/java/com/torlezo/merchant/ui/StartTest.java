/*
 * Checks the first start of the app in a fresh Robolectric environment, with nothing stored yet:
 * MainActivity must send the user to LoginActivity and finish itself.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test public void withoutTokenMainOpensLoginAndFinishes() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // getNextStartedActivity only reads the intent Robolectric recorded and does not launch
        // it, so the test compares just the target class name.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
