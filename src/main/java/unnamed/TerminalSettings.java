/*
 * One public flag, false until something assigns it.
 */
package unnamed;

/**
 * The terminal's settings that a NepWEB reply can switch, such as whether the terminal is
 * enabled (tag DFE18103).
 */
public class TerminalSettings {
    public boolean enabled;
}
