package app.console;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.jaltenor.android.data.LogEntry;
import com.jaltenor.android.data.LogLevel;

import t2.g0_2;
import t2.z_2;

public final class ConsoleBuffer {
    public final y2.d_2 scope;
    public final SnapshotStateList entries = SnapshotStateKt.mutableStateListOf();
    /**
     * Not changed by append; only the reload sets it.
     */
    public int entryCount = 0;
    /**
     * Cap on held lines; append trims the oldest beyond this.
     */
    public final int maxEntries = 500;

    public ConsoleBuffer() {
        // Unused read kept for its class initialisation.
        a3.d_2 defaultDispatcher = g0_2.a;
        scope = z_2.a(y2.n_2.a.plus(z_2.b()));
    }

    public final void append(ConsoleLevel level, String text) {
        ConsoleEntry consoleEntry = new ConsoleEntry(level, text);
        this.entries.add(consoleEntry);
        // Keep only the newest maxEntries lines.
        if (this.entries.size() > this.maxEntries) {
            SnapshotStateList currentEntries = this.entries;
            // Removes from the front: with 501 entries, index 0 goes and 500 remain.
            currentEntries.removeRange(0, currentEntries.size() - this.maxEntries);
        }
    }

    public final void appendEntry(LogEntry entry) {
        String message = entry.getMessage();
        // Length must exceed 20 so cutting the prefix leaves at least one character.
        if (message.length() > 20) {
            Character fifthChar = 4 < message.length() ? Character.valueOf(message.charAt(4)) : null;
            if (fifthChar != null && fifthChar.charValue() == '/') {
                Character eighthChar = 7 < message.length() ? Character.valueOf(message.charAt(7)) : null;
                if (eighthChar != null && eighthChar.charValue() == '/') {
                    // Messages with '/' at positions 4 and 7 lose their first 20 characters.
                    message = s2.i_2.S(20, message);
                }
            }
        }
        String text = s2.i_2.d0(message).toString();
        LogLevel level = entry.getLevel();
        ConsoleLevel consoleLevel;
        switch (level) {
            case ERROR:
                consoleLevel = ConsoleLevel.ERROR;
                break;
            case WARNING:
                consoleLevel = ConsoleLevel.WARN;
                break;
            case IMPORTANT:
                consoleLevel = ConsoleLevel.BYPASS;
                break;
            case TRAFFIC:
                consoleLevel = ConsoleLevel.TRAFFIC;
                break;
            case INFO:
                consoleLevel = ConsoleLevel.INFO;
                break;
            // Levels without a mapping add nothing to the console.
            default:
                androidx.compose.foundation.gestures.snapping.a_2.a();
                return;
        }
        append(consoleLevel, text);
    }
}
