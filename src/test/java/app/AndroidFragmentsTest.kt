/*
 * Runs small app helpers that need Android or Compose machinery under Robolectric. They cover
 * composable callbacks, view lookups, flow collectors, result-registry effects and back-press
 * observers. Suppressing INVISIBLE_REFERENCE lets the file compile against declarations not
 * normally visible here. Most tests compose content into a ComponentActivity and then check values
 * captured from inside that content.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.UnInitialized
import activity.result.ActivityResultRegistry
import activity.result.ObserverRegistry
import app.compose.ContentComposable
import app.compose.FlagSetter
import app.compose.LifecycleObserverEffect
import app.compose.LocalsHolder
import app.compose.BackPressCallback
import app.compose.ResultCallbackHolder
import app.compose.SavedStateEffect
import app.compose.UuidGenerator
import app.thread.TaskThread
import app.ui.ConfigFlowCollector
import app.ui.ListItemAccessor
import app.ui.ServerSwitchTask
import app.ui.UiLambda
import app.ui.VpnViewModel
import com.jaltenor.android.data.VlessConfig
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import reflect.throwable.SuppressedMethods
import view.ViewLookup
import java.io.IOException
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AndroidFragmentsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The activity is created and resumed before setContent, and the helper then waits for idle,
     * so the composition has run at least once when it returns.
     */
    private fun compose(content: @Composable () -> Unit): ComponentActivity =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent(content = content) }
            .also { compose.waitForIdle() }

    @Test
    fun needleSearchFindsTheEarliestNeedleFromStart() {
        val found = ArrayList<Any?>()
        compose {
            // Each call gives the earliest match at or after the start index, or null if there is
            // none. Searching for b from index 2 finds it at 4, and cab at 2 beats ab at 3. The
            // expected second values, 1 and 3, equal the lengths of the needles found here.
            found.add(UiLambda(listOf("b"), 2).invoke("abcab", 2))
            found.add(UiLambda(listOf("cab", "ab"), 2).invoke("abcab", 1))
            found.add(UiLambda(listOf("z", "y"), 2).invoke("abcab", 0))
        }
        // take(3) ignores any entries added by a recomposition running the content again.
        assertEquals(listOf(4 to 1, 2 to 3, null), found.take(3))
    }

    @Test
    fun utilitiesDoWhatTheirNamesSay() {
        // UUID.fromString throws on text that is not a UUID, so this line alone checks the
        // generator's output format.
        UUID.fromString(UuidGenerator.UUID_GENERATOR() as String)
        assertNull(UuidGenerator.NULL_GENERATOR())
        var local: Any? = "unset"
        var retried = false
        val activity = compose {
            local = LocalsHolder.LocalSaveableStateRegistry.current
            // onNodeWithText fails on more than one match, so the false variant must show no Retry
            // button for the click below to work.
            ContentComposable(true) { retried = true }
            ContentComposable(false) { }
        }
        assertNull(local)
        compose.onNodeWithText("Retry").performClick()
        assertTrue(retried)

        val decor = activity.window.decorView
        // A setContent activity's decor view resolves its saved-state owner to the activity
        // itself. A view that was never attached has no parent and gives null.
        assertSame(activity, ViewLookup.SAVED_STATE_OWNER(decor))
        val child = (decor as android.view.ViewGroup).getChildAt(0)
        assertSame(decor, ViewLookup.PARENT_VIEW(child))
        assertNull(ViewLookup.PARENT_VIEW(View(activity)))

        val failure = IOException("first")
        // The nullable handle is invoked like a reflected method and must attach the second
        // exception as the first one's only suppressed exception.
        SuppressedMethods.addSuppressedMethod!!.invoke(failure, IllegalStateException("second"))
        assertEquals("second", failure.suppressed.single().message)

        var ranOn: Thread? = null
        val thread = TaskThread { ranOn = Thread.currentThread() }
        thread.start()
        // join makes the write to ranOn visible before the assert. The block must run on the
        // TaskThread itself, not on the caller.
        thread.join()
        assertSame(thread, ranOn)

        // Index 0 of the one-element list gives null, while index 1 surfaces
        // IndexOutOfBoundsException.
        assertNull(ListItemAccessor(listOf("a"), 0)(0))
        assertTrue(runCatching { ListItemAccessor(listOf("a"), 0)(1) }.exceptionOrNull() is IndexOutOfBoundsException)
    }

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun flowPlumbingStoresListsAndUnwrapsStates() = runBlocking {
        val viewModel = VpnViewModel()
        val config = VlessConfig.fromLink("vless://id@host:1#A")!!
        // With 0 the collector stores an emitted list as the view model's configs. With 1 it
        // stores an emitted id as selectedId.
        ConfigFlowCollector(viewModel, 0).emit(listOf(config))
        ConfigFlowCollector(viewModel, 1).emit("picked")
        assertEquals(listOf(config) to "picked", viewModel.configs to viewModel.selectedId)

        val passed = ArrayList<Any?>()
        // With 2 it wraps another collector. A Data state passes its value on, read and final
        // failures rethrow their cause, and the uninitialized state throws with a fixed message.
        val unwrap = ConfigFlowCollector(FlowCollector<Any?> { passed.add(it) }, 2)
        unwrap.emit(Data("data", "data".hashCode(), 0))
        assertEquals(listOf<Any?>("data"), passed)
        assertEquals("read", runCatching { unwrap.emit(ReadException<Any?>(IOException("read"), 0)) }.exceptionOrNull()?.message)
        assertEquals("final", runCatching { unwrap.emit(Final<Any?>(IOException("final"))) }.exceptionOrNull()?.message)
        assertTrue(runCatching { unwrap.emit(UnInitialized) }.exceptionOrNull()!!.message!!.startsWith("This is a bug in DataStore"))

        val forwarded = ArrayList<Any?>()
        val channelFlow = flowOf(1, 2, 3).buffer() as ChannelFlow<Any?>
        // Run in the test's scope, the task forwards every buffered value to the collector in
        // order.
        ServerSwitchTask(FlowCollector<Any?> { forwarded.add(it) }, channelFlow, 1).run(this)
        assertEquals(listOf<Any?>(1, 2, 3), forwarded)
    }

    @Test
    fun savedStateEffectDeliversWaitingResultsOnceAndUnregistersOnDispose() {
        // Results wait in two places: a pending value and a parcel in saved state. The effect must
        // deliver the pending one first.
        val registry = ActivityResultRegistry()
        val received = ArrayList<Any?>()
        val callback = mutableStateOf<(Any?) -> Unit>({ received.add(it) })
        registry.pendingValues["key"] = "pending"
        registry.savedState.putParcelable("key", ActivityResult(Activity.RESULT_OK, Intent("saved")))
        val holder = ResultCallbackHolder()
        val contract = ActivityResultContracts.StartActivityForResult()
        val result = SavedStateEffect(holder, registry, "key", contract, callback)(DisposableEffectScope())
        assertEquals("pending", received[0])
        assertEquals("saved", (received[1] as ActivityResult).data?.action)
        assertTrue("key" in registry.callbacks && "key" in registry.requestCodes)

        // A second effect for the same key delivers nothing, so the first must have drained both
        // stores. dispose then removes both the callback and the request code.
        SavedStateEffect(holder, registry, "key", contract, callback)(DisposableEffectScope())
        assertEquals(2, received.size)
        result.dispose()
        assertTrue("key" !in registry.callbacks && "key" !in registry.requestCodes)
    }

    @Test
    fun backPressUpdatersLeaveTheirRegistryOnDisposeAndFlagsNotify() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val registry = ObserverRegistry()
        val updater = BackPressCallback(true)
        val effect = LifecycleObserverEffect(registry, controller.get(), updater)(DisposableEffectScope())
        assertEquals(listOf(updater), registry.callbacks)
        effect.dispose()
        assertTrue(registry.callbacks.isEmpty())

        val kept = BackPressCallback(true)
        LifecycleObserverEffect(registry, controller.get(), kept)(DisposableEffectScope())
        // Without dispose, destroying the activity must still remove the second updater. Idling
        // the main looper runs whatever those lifecycle events left queued before the check.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(registry.callbacks.isEmpty())

        var seen: Boolean? = null
        // The callback reads kept.flag, so FlagSetter must write the flag before it notifies.
        kept.callback = { seen = kept.flag }
        FlagSetter(kept, false)()
        assertEquals(false, seen)
    }
}
