/*
 * Both references are final Objects, so any owner and target may be given; neither is checked.
 */
package unnamed;

/**
 * Runs an animation on behalf of its owner; target is what the animation moves.
 */
public final class AnimationController {
    public final Object owner;
    public final Object target;

    public AnimationController(Object owner, Object target) {
        this.owner = owner;
        this.target = target;
    }
}
