package app.console;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * Holds the ConsoleStatusBar arguments so the bar can be recomposed with the same values.
 */
public final class ConsoleStatusBarContent implements kotlin.jvm.functions.Function2 {
    public final boolean $connected;
    public final long $uploadSpeed;
    public final long $downloadSpeed;
    public final long $rttMs;
    public final boolean $isDark;
    public final int $$changed;

    public ConsoleStatusBarContent(boolean connected, long uploadSpeed, long downloadSpeed, long rttMs, boolean isDark, int changed) {
        this.$connected = connected;
        this.$uploadSpeed = uploadSpeed;
        this.$downloadSpeed = downloadSpeed;
        this.$rttMs = rttMs;
        this.$isDark = isDark;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Bit 1 is ORed into the changed flags before each re-run.
        ConsoleComponents.ConsoleStatusBar(this.$connected, this.$uploadSpeed, this.$downloadSpeed, this.$rttMs, this.$isDark, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
