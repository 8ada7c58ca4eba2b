/*
 * Keeps the console's visible lines in a Compose snapshot list, capped at the newest 500. Source
 * log events arrive two ways: init launches a reload that rebuilds the banner and replays them,
 * and sync appends only events past entryCount. Tunnel changes and traffic figures are logged by
 * coroutines launched on one main-dispatcher scope, and clear cancels them and empties the list.
 * Because init's reload runs later on that scope, entryCount is reset only when the reload runs,
 * not when init returns.
 */
package app.console;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import com.jaltenor.android.data.LogEntry;
import com.jaltenor.android.data.LogLevel;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

public final class ConsoleBuffer {
    public final CoroutineScope scope;
    /**
     * Snapshot list, so composables that read it update when lines are added or trimmed.
     */
    public final SnapshotStateList<ConsoleEntry> entries = SnapshotStateKt.mutableStateListOf();
    /**
     * Not changed by append; only the reload and sync set it.
     */
    public int entryCount = 0;
    public final int maxEntries = 500;

    public ConsoleBuffer() {
        // SupervisorJob keeps one failing coroutine from cancelling its siblings or the scope
        // itself.
        scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(SupervisorKt.SupervisorJob(null)));
    }

    /**
     * The tunnel state last logged, read and set by TunnelStateCoroutine.
     */
    public final MutableState<Boolean> connectedState = SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
    private Job trafficJob;

    private Job launch(kotlin.jvm.functions.Function2 block) {
        return BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    // Banner and the log so far, for the server in use.
    public final void init(boolean connected, String serverName, String serverAddress, List<LogEntry> events) {
        // Set at once rather than in the reload, so a TunnelStateCoroutine that runs later
        // compares against this value and does not log the state the banner already reports.
        connectedState.setValue(connected);
        launch(new LogReloadCoroutine(this, connected, serverName, serverAddress, events, null));
    }

    // Appends the entries that came after the last reload or sync.
    public final void sync(List<LogEntry> events) {
        // Example: with entryCount 3 and five events, indices 3 and 4 are appended and entryCount
        // becomes 5; if the list is shorter than entryCount, nothing is appended and the count
        // drops to the new size.
        for (int i = entryCount; i < events.size(); i++) {
            appendEntry(events.get(i));
        }
        entryCount = events.size();
    }

    public final void logConnectionChange(boolean connected, String serverName) {
        launch(new TunnelStateCoroutine(connected, this, serverName, connectedState, null));
    }

    // Replaces the traffic reporter with one for the current state and figures.
    public final void logStats(boolean connected, long upload, long download, long rttMs) {
        if (trafficJob != null) {
            // Cancels the reporter from the previous call; the new job is stored so the next call
            // can cancel it in turn.
            trafficJob.cancel(null);
        }
        trafficJob = launch(new TrafficUpdater(connected, upload, download, this, rttMs));
    }

    public final void clear() {
        // Cancels only the scope's child jobs, so pending reload, tunnel and traffic work stops
        // while the scope stays usable for later launches; resetting entryCount makes the next
        // sync replay every event.
        JobKt.cancelChildren(scope.getCoroutineContext(), null);
        entries.clear();
        entryCount = 0;
    }

    public final void append(ConsoleLevel level, String text) {
        ConsoleEntry consoleEntry = new ConsoleEntry(level, text);
        this.entries.add(consoleEntry);
        // Keep only the newest maxEntries lines.
        if (this.entries.size() > this.maxEntries) {
            // Example: adding a 501st line calls removeRange(0, 1), which drops the oldest line.
            this.entries.removeRange(0, this.entries.size() - this.maxEntries);
        }
    }

    public final void appendEntry(LogEntry entry) {
        String message = entry.getMessage();
        // Only messages longer than 20 characters are checked, so the cut below always leaves at
        // least one character.
        if (message.length() > 20) {
            Character fifthChar = 4 < message.length() ? Character.valueOf(message.charAt(4)) : null;
            if (fifthChar != null && fifthChar.charValue() == '/') {
                Character eighthChar = 7 < message.length() ? Character.valueOf(message.charAt(7)) : null;
                if (eighthChar != null && eighthChar.charValue() == '/') {
                    // Messages with '/' at positions 4 and 7 lose their first 20 characters.
                    message = StringsKt.drop(message, 20);
                }
            }
        }
        String text = StringsKt.trim(message).toString();
        LogLevel level = entry.getLevel();
        ConsoleLevel consoleLevel;
        // WARNING becomes WARN and IMPORTANT becomes BYPASS; any other level returns without
        // adding a line.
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
            default:
                return;
        }
        append(consoleLevel, text);
    }
}
