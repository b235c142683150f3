/*
 * Holds one edge scroll's timing and turns a moment into a progress value; an endTime below zero
 * means the scroll has not ended.
 */
package unnamed;

/**
 * An edge scroll's timing: it ramps up from its start and winds down after its end.
 */
public class ScrollState {
    public long startTime = Long.MIN_VALUE;
    public long endTime = -1L;
    public long lastTime;
    public float velocity;
    public long duration = 500L;
    public long rampUpDuration = 500L;
    public float scale;

    /** Up to one half while ramping up; after the end it goes on to 1, where the scroll stops. */
    public float computeInterpolation(long now) {
        if (now < startTime) {
            return 0f;
        }
        float rampUp = Math.min(1f, Math.max(0f, (now - startTime) / (float) rampUpDuration));
        if (endTime < 0 || now < endTime) {
            // Before the end, the value is half the ramp; for example, 250 ms into a 500 ms ramp
            // gives 0.5 / 2 = 0.25.
            return rampUp / 2f;
        }
        float rampDown = Math.min(1f, Math.max(0f, (now - endTime) / (float) duration));
        // For example, with velocity 0.5, duration 500 and a time 250 ms past the end, the result
        // is 0.5 + 0.5 * 0.5 = 0.75.
        return (1f - velocity) + velocity * rampDown;
    }
}
