/*
 * Loads the settings that ship with the app through SettingsLoader and checks the values it is
 * expected to read.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsLoaderTest {
    @Test
    public void loadsTheShippedSettings() {
        // The loader reads from the test application's context, so the values come from what the
        // app packages rather than anything the test sets.
        AppSettings settings = new SettingsLoader(RuntimeEnvironment.getApplication()).loadSettings();
        assertTrue(settings.adsEnabled);
        assertEquals(3, settings.offClickLimit);
        assertEquals(3, settings.startOpenCount);
        assertEquals(2, settings.openCountInterval);
    }
}
