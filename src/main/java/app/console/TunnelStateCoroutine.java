/*
 * Suspendable job that logs a tunnel change to a ConsoleBuffer once for each actual change. It
 * compares the requested state with the shared connected state. On a change it writes an
 * established line plus an optional server line, or a disconnected line, and then stores the new
 * state, so repeating the same state logs nothing.
 */
package app.console;

import androidx.compose.runtime.MutableState;

import kotlinx.coroutines.CoroutineScope;

public final class TunnelStateCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final boolean $connected;
    public final ConsoleBuffer $console;
    public final String $serverName;
    /**
     * The same MutableState that ConsoleBuffer passes in as connectedState, so init and these jobs
     * share one remembered value.
     */
    public final MutableState<Boolean> connectedState$delegate;

    public TunnelStateCoroutine(boolean connected, ConsoleBuffer console, String serverName, MutableState<Boolean> connectedState, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.$connected = connected;
        this.$console = console;
        this.$serverName = serverName;
        this.connectedState$delegate = connectedState;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each run gets a fresh instance carrying the same state, buffer and name.
        return new TunnelStateCoroutine(this.$connected, this.$console, this.$serverName, this.connectedState$delegate, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((TunnelStateCoroutine) create((CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    // Logs a tunnel state change once and remembers the new state.
    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        MutableState<Boolean> connectedState = this.connectedState$delegate;
        // Read when the job runs, not when it is launched, so it reflects any value stored by jobs
        // that ran before it.
        boolean wasConnected = connectedState.getValue();
        boolean connected = this.$connected;
        // Example: with false stored, a request for true with a server name writes two lines and
        // stores true; the same request again writes nothing.
        if (connected != wasConnected) {
            ConsoleBuffer console = this.$console;
            if (connected) {
                console.append(ConsoleLevel.BYPASS, "Tunnel established \u2014 secure connection active \u2713");
                String serverName = this.$serverName;
                if (serverName != null) {
                    console.append(ConsoleLevel.INFO, "Connected: ".concat(serverName));
                }
            } else {
                console.append(ConsoleLevel.ERROR, "Tunnel disconnected");
            }
            connectedState.setValue(connected);
        }
        return kotlin.Unit.INSTANCE;
    }
}
