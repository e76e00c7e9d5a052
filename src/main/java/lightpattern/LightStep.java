/*
 * An immutable pair read by LightTask: getColor is the colour int to paint and getDuration the ms
 * to sleep.
 */
package lightpattern;

/**
 * One step of a light pattern: a colour shown for a number of ms.
 */
public class LightStep {
    private final int color;
    private final long duration;

    public LightStep(int color, long duration) {
        this.color = color;
        this.duration = duration;
    }

    public int getColor() {
        return color;
    }

    public long getDuration() {
        return duration;
    }
}
