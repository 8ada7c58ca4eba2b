package app.console;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * Holds the ConsoleStatusBar arguments; $secondaryColor is a boolean and is passed through
 * unchanged.
 */
public final class ConsoleBadgeContent implements kotlin.jvm.functions.Function2 {
    public final boolean $autoScroll;
    public final long $borderColorSoft;
    public final long $primaryColor;
    public final long $primarySoftColor;
    public final boolean $secondaryColor;
    public final int $$changed;

    public ConsoleBadgeContent(boolean autoScroll, long borderColorSoft, long primaryColor, long primarySoftColor, boolean secondaryColor, int changed) {
        this.$autoScroll = autoScroll;
        this.$borderColorSoft = borderColorSoft;
        this.$primaryColor = primaryColor;
        this.$primarySoftColor = primarySoftColor;
        this.$secondaryColor = secondaryColor;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Bit 1 is ORed into the changed flags before each re-run.
        ConsoleComponents.ConsoleStatusBar(this.$autoScroll, this.$borderColorSoft, this.$primaryColor, this.$primarySoftColor, this.$secondaryColor, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
