/*
 * Console line severities, each carrying a label equal to its own constant name.
 */
package app.console;

public enum ConsoleLevel {
    INFO("INFO"),
    WARN("WARN"),
    ERROR("ERROR"),
    BYPASS("BYPASS"),
    TRAFFIC("TRAFFIC");

    public final String label;

    ConsoleLevel(String label) {
        this.label = label;
    }
}
