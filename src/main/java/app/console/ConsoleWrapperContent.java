/*
 * One class serves two replayable calls: the first constructor captures a ConsoleEntry for
 * ConsoleComponents.ConsoleRow, and the second captures a content function for Theme.AppTheme. The
 * selector field that each constructor sets tells invoke which call to make and how to cast the
 * shared content field.
 */
package app.console;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import theme.Theme;

public final class ConsoleWrapperContent implements kotlin.jvm.functions.Function2 {
    // 0: a single console row, otherwise themed content.
    public final int $switching_field;
    public final boolean $isDark;
    public final Object $content;
    public final int $$changed;

    /**
     * Row form: selector 0, so invoke casts the content back to ConsoleEntry.
     */
    public ConsoleWrapperContent(ConsoleEntry consoleEntry, boolean isDark, int changed) {
        this.$switching_field = 0;
        this.$content = consoleEntry;
        this.$isDark = isDark;
        this.$$changed = changed;
    }

    /**
     * Arguments come in a different order from the row constructor. Here isDark goes to AppTheme.
     */
    public ConsoleWrapperContent(kotlin.jvm.functions.Function2 content, int changed, boolean isDark) {
        this.$switching_field = 1;
        this.$content = content;
        this.$$changed = changed;
        this.$isDark = isDark;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any selector other than 0 is taken as the theme form; the cast to Function2 there holds
        // only because the second constructor stored one.
        switch (this.$switching_field) {
            case 0: {
                ConsoleEntry entry = (ConsoleEntry) this.$content;
                ((Number) obj2).intValue();
                ConsoleComponents.ConsoleRow(entry, this.$isDark, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                kotlin.jvm.functions.Function2 content = (kotlin.jvm.functions.Function2) this.$content;
                ((Number) obj2).intValue();
                // Example: new ConsoleWrapperContent(body, 4, true) calls AppTheme with true, body
                // and updateChangedFlags(5), since 4 | 1 = 5.
                Theme.AppTheme(this.$isDark, content, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
