/*
 * Parsing happens once, in the constructor, so a bad item makes construction fail.
 */
package lightpattern;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * A named light pattern, made from items such as "#FF0000,150": a colour, then its time in ms.
 */
public class LightPattern {
    private final String name;
    private final ArrayList<LightStep> steps = new ArrayList<>();

    public LightPattern(String name, String[] steps) {
        this.name = name;
        for (String step : steps) {
            String[] parts = step.split(",");
            // An item without a comma throws on parts[1], and text after a second comma is
            // ignored; e.g. " #FF0000 , 150" gives an opaque red step of 150 ms.
            this.steps.add(new LightStep(Color.parseColor(parts[0].trim()), Long.parseLong(parts[1].trim())));
        }
    }

    public ArrayList<LightStep> getSteps() {
        return steps;
    }
}
