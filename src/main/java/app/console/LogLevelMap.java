/*
 * Gives each LogLevel constant a switch index: ERROR 1, WARNING 2, IMPORTANT 3, TRAFFIC 4 and INFO
 * 5, with any other constant left at 0.
 */
package app.console;

import com.jaltenor.android.data.LogLevel;

public abstract class LogLevelMap {
    // Switch index for each LogLevel constant.
    public static final int[] $SwitchMap$com$jaltenor$android$data$LogLevel;

    static {
        // Sized to every LogLevel constant so any ordinal indexes it; each entry is set in its own
        // try, so a constant missing at run time leaves only that slot at 0.
        int[] indices = new int[LogLevel.values().length];
        try {
            indices[LogLevel.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            indices[LogLevel.WARNING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            indices[LogLevel.IMPORTANT.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            indices[LogLevel.TRAFFIC.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            indices[LogLevel.INFO.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        $SwitchMap$com$jaltenor$android$data$LogLevel = indices;
    }
}
