/*
 * Stores the arguments of one ConsoleComponents.ConnectionInfo call so the panel can be drawn
 * again: invoke takes the Composer as its first argument and passes every captured value back
 * unchanged.
 */
package app.console;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

public final class ConnectionInfoContent implements kotlin.jvm.functions.Function2 {
    public final long $accentColor;
    public final boolean $connected;
    public final long $dimColor;
    public final long $dimStrongColor;
    public final String $host;
    public final kotlin.jvm.functions.Function0 $onClick;
    public final String $protocol;
    public final List $rows;
    /**
     * Change flags of the captured call; invoke sets their lowest bit and passes them through
     * updateChangedFlags.
     */
    public final int $$changed;

    public ConnectionInfoContent(boolean connected, String host, String protocol, List rows, long dimColor, long dimStrongColor, long accentColor, kotlin.jvm.functions.Function0 onClick, int changed) {
        this.$connected = connected;
        this.$host = host;
        this.$protocol = protocol;
        this.$rows = rows;
        this.$dimColor = dimColor;
        this.$dimStrongColor = dimStrongColor;
        this.$accentColor = accentColor;
        this.$onClick = onClick;
        this.$$changed = changed;
    }

    // Recomposes the panel with the captured arguments.
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // The second argument is read as a number but its value is not used; only the captured
        // flags reach ConnectionInfo.
        ConsoleComponents.ConnectionInfo(this.$connected, this.$host, this.$protocol, this.$rows, this.$dimColor, this.$dimStrongColor, this.$accentColor, this.$onClick, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
