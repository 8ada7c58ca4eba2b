/*
 * Suspendable job that rebuilds a ConsoleBuffer from scratch. It empties the lines and writes a
 * fixed banner, a server block when a name is given and a tunnel status line, then replays a copy
 * of the log events. It sets entryCount to the number of events replayed, so a later sync on the
 * same list appends only newer ones. invokeSuspend has no suspension point, so the whole rebuild
 * runs in one go.
 */
package app.console;

import com.jaltenor.android.data.LogEntry;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import kotlin.collections.CollectionsKt;

public final class LogReloadCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final List<LogEntry> $events;
    public final boolean $connected;
    public final String $serverAddress;
    public final String $serverName;
    public final ConsoleBuffer this$0;

    public LogReloadCoroutine(ConsoleBuffer consoleBuffer, boolean connected, String serverName, String serverAddress, List<LogEntry> events, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.this$0 = consoleBuffer;
        this.$connected = connected;
        this.$serverName = serverName;
        this.$serverAddress = serverAddress;
        this.$events = events;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each run gets a fresh instance that copies the captured buffer, flag, names and events
        // and is bound to the new continuation.
        return new LogReloadCoroutine(this.this$0, this.$connected, this.$serverName, this.$serverAddress, this.$events, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance and runs it at once with Unit as the resume value.
        return ((LogReloadCoroutine) create((CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    // Clears the console, writes the banner and replays the given log entries.
    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine was resumed with a failure; otherwise the value is ignored.
        kotlin.ResultKt.throwOnFailure(obj);
        ConsoleBuffer console = this.this$0;
        List<LogEntry> events = this.$events;
        console.entries.clear();
        console.entryCount = 0;
        ConsoleLevel info = ConsoleLevel.INFO;
        console.append(info, "Nightjar Network Console v1.0");
        console.append(info, "Xray core: XTLS/Xray-core");
        String serverName = this.$serverName;
        // The server and protocol lines are written only when a server name was given.
        if (serverName != null) {
            console.append(info, "Server: " + serverName + " [" + this.$serverAddress + "]");
            console.append(info, "Protocol: VLESS / REALITY / TCP");
        }
        if (this.$connected) {
            console.append(ConsoleLevel.BYPASS, "Tunnel active \u2014 monitoring traffic...");
        } else {
            console.append(ConsoleLevel.WARN, "Tunnel not connected \u2014 waiting...");
        }
        // Example: 12 events give 12 appendEntry calls and entryCount 12, even where appendEntry
        // drops an event whose level it does not map.
        List<LogEntry> replayed = CollectionsKt.toList(events);
        for (LogEntry entry : replayed) {
            console.appendEntry(entry);
        }
        console.entryCount = replayed.size();
        return kotlin.Unit.INSTANCE;
    }
}
