package app.console;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

/**
 * Holds the ConsoleLogArea arguments; the entry list is passed as given.
 */
public final class ConsoleListContent implements kotlin.jvm.functions.Function2 {
    public final List<ConsoleEntry> $entries;
    public final Modifier $modifier;
    public final boolean $secondaryColor;
    public final int $$changed;

    public ConsoleListContent(List<ConsoleEntry> entries, boolean secondaryColor, Modifier modifier, int changed) {
        this.$entries = entries;
        this.$secondaryColor = secondaryColor;
        this.$modifier = modifier;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Bit 1 is ORed into the changed flags before each re-run.
        ConsoleComponents.ConsoleLogArea(this.$entries, this.$secondaryColor, this.$modifier, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
