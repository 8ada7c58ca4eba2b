package app.console;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

/**
 * Holds the ConsoleHeader arguments for recomposition. The Number argument is read and ignored.
 */
public final class ConsoleStatusContent implements kotlin.jvm.functions.Function2 {
    public final boolean $active;
    public final boolean $connected;
    public final kotlin.jvm.functions.Function0 $modifier;
    public final int $$changed;

    public ConsoleStatusContent(boolean active, boolean connected, kotlin.jvm.functions.Function0 modifier, int changed) {
        this.$active = active;
        this.$connected = connected;
        this.$modifier = modifier;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Bit 1 is ORed into the changed flags before each re-run.
        ConsoleComponents.ConsoleHeader(this.$active, this.$connected, this.$modifier, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
