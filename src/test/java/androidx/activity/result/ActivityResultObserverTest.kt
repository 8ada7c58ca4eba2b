/*
 * Drives an ActivityResultObserver by hand through lifecycle events against a real activity's
 * registry. It reads and seeds the registry's m-prefixed maps directly to check which results are
 * delivered and when the key is removed.
 */
package androidx.activity.result

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityResultObserverTest {
    @Test
    fun pendingResultsAreDeliveredOnceOnStartAndTheKeyLeavesOnStopAndDestroy() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val registry = activity.activityResultRegistry
        val contract = ActivityResultContracts.StartActivityForResult()
        // Registering gives the key a request code in mKeyToRc, which ON_DESTROY is later expected
        // to clear.
        registry.register("key", contract) { }
        // One result waits already parsed and another as a parcel in the saved bundle. ON_START
        // must deliver the parsed one first and then the parcelled one.
        registry.mParsedPendingResults["key"] = ActivityResult(Activity.RESULT_OK, null)
        registry.mPendingResults.putParcelable("key", ActivityResult(Activity.RESULT_CANCELED, null))
        val codes = ArrayList<Int>()
        val observer = ActivityResultObserver(registry, "key", { codes.add(it.resultCode) }, contract)

        observer.onStateChanged(activity, Lifecycle.Event.ON_START)
        assertEquals(listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED), codes)
        assertTrue("key" in registry.mKeyToCallback)
        // A second ON_START adds nothing, so delivery must also empty both pending stores.
        observer.onStateChanged(activity, Lifecycle.Event.ON_START)
        assertEquals(2, codes.size)

        // ON_STOP must remove the callback. ON_DESTROY is then checked to remove the request code.
        observer.onStateChanged(activity, Lifecycle.Event.ON_STOP)
        assertTrue("key" !in registry.mKeyToCallback)
        observer.onStateChanged(activity, Lifecycle.Event.ON_DESTROY)
        assertTrue("key" !in registry.mKeyToRc)
    }
}
