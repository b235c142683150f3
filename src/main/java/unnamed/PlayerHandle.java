package unnamed;

/**
 * The player an analytics collector watches.
 */
public class PlayerHandle extends BasePlayer {
}
