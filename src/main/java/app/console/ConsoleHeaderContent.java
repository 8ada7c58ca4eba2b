/*
 * Stores the arguments of one ConsoleComponents.ConsoleHeader call (connection flag, dark-theme
 * flag and restart handler) and replays them with the Composer passed to invoke.
 */
package app.console;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class ConsoleHeaderContent implements kotlin.jvm.functions.Function2 {
    public final boolean $connected;
    public final boolean $isDark;
    public final kotlin.jvm.functions.Function0 $onRestart;
    public final int $$changed;

    public ConsoleHeaderContent(boolean connected, boolean isDark, kotlin.jvm.functions.Function0 onRestart, int changed) {
        this.$connected = connected;
        this.$isDark = isDark;
        this.$onRestart = onRestart;
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // The second argument is read as a number and ignored; the captured flags get their lowest
        // bit set and pass through updateChangedFlags.
        ConsoleComponents.ConsoleHeader(this.$connected, this.$isDark, this.$onRestart, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return kotlin.Unit.INSTANCE;
    }
}
