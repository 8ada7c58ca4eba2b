/*
 * Stores the entry list, dark-theme flag and modifier of one ConsoleComponents.ConsoleLogArea call
 * and replays them with the Composer given to invoke.
 */
package app.console;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

public final class ConsoleListContent implements kotlin.jvm.functions.Function2 {
    public final List<ConsoleEntry> $entries;
    public final Modifier $modifier;
    public final boolean $isDark;
    public final int $$changed;

    public ConsoleListContent(List<ConsoleEntry> entries, boolean isDark, Modifier modifier, int changed) {
        this.$entries = entries;
        this.$isDark = isDark;
        this.$modifier = modifier;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Arguments go out in the order the constructor takes them; the second invoke argument is
        // read and ignored, and the captured flags get their lowest bit set.
        ConsoleComponents.ConsoleLogArea(this.$entries, this.$isDark, this.$modifier, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
