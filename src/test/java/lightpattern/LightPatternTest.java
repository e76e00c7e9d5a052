/*
 * Checks that LightPattern turns "colour,milliseconds" strings into steps. Lowercase hex and a
 * space before the time are both accepted.
 */
package lightpattern;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightPatternTest {
    @Test
    public void eachItemIsAColourAndItsTime() {
        // The second item has lowercase hex and a space before 75, and it still parses to blue and
        // 75 ms.
        LightPattern pattern = new LightPattern("Red and blue", new String[]{"#FF0000,150", "#0000ff, 75"});
        assertEquals(2, pattern.getSteps().size());
        assertEquals(Color.RED, pattern.getSteps().get(0).getColor());
        assertEquals(150, pattern.getSteps().get(0).getDuration());
        assertEquals(Color.BLUE, pattern.getSteps().get(1).getColor());
        assertEquals(75, pattern.getSteps().get(1).getDuration());
    }
}
