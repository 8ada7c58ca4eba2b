/*
 * Checks coroutine plumbing, regex matching, sequences, segments, waiters and result callbacks on
 * the plain JVM, without Android. Each helper is fed hand-made continuations, patterns or
 * sequences. The assertions pin down exact delivery counts, messages and ordering.
 */
package app

import app.coroutines.base.ArityCoroutine
import app.coroutines.base.TwoArgCoroutine
import app.coroutines.start.ScopedCoroutine
import app.coroutines.start.StartedCoroutine
import app.coroutines.sync.CancelHandler
import app.coroutines.sync.CancellableWaiter
import app.coroutines.sync.ResultCallback
import app.coroutines.sync.SegmentCreator
import app.coroutines.sync.SegmentFactory
import app.coroutines.sync.StateSetter
import app.coroutines.sync.WaiterContinuation
import app.regex.MatchNextFunction
import app.regex.MatcherMatchResult
import app.sequence.IterableAdapter
import app.sequence.MatchSequence
import app.sequence.TakeSequence
import app.storage.SharedFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineName

class FragmentsTest {
    /**
     * JUnit makes a new instance for each test, so this list of results reaching completion starts
     * empty every time.
     */
    private val outcomes = ArrayList<Result<Any?>>()
    private val completion = Continuation<Any?>(EmptyCoroutineContext) { outcomes.add(it) }

    @Test
    fun startedCoroutinesRunTheirBlockOncePassTheValueOnAndRefuseAThirdCall() {
        var runs = 0
        // Returning COROUTINE_SUSPENDED marks the block as suspended, so its first run sends
        // nothing to completion.
        val block: (Continuation<Any?>, Continuation<Any?>) -> Any? = { _, _ -> runs++; COROUTINE_SUSPENDED }
        for (coroutine in listOf(StartedCoroutine(completion, completion, block), ScopedCoroutine(completion, EmptyCoroutineContext, block, completion))) {
            outcomes.clear()
            // The first resume runs the block and the second passes its value straight to
            // completion. A third resume reports an already-completed failure there instead of
            // throwing. runs ends at 2, one block run per coroutine.
            coroutine.resumeWith(Result.success(Unit))
            assertTrue(outcomes.isEmpty())
            coroutine.resumeWith(Result.success("value"))
            assertEquals(listOf(Result.success<Any?>("value")), outcomes)
            coroutine.resumeWith(Result.success("again"))
            assertEquals("This coroutine had already completed", outcomes.last().exceptionOrNull()?.message)
        }
        assertEquals(2, runs)
        val scope = CoroutineName("scoped")
        // ScopedCoroutine exposes the context it was given as its own.
        assertSame(scope, ScopedCoroutine(completion, scope, block, completion).context)
    }

    @Test
    fun aFailureIsRethrownBeforeTheBlockRuns() {
        var runs = 0
        val started = StartedCoroutine(completion, completion) { _, _ -> runs++ }
        // A failed first resume goes straight to completion, and the block never runs.
        started.resumeWith(Result.failure(IOException("lost")))
        assertEquals("lost", outcomes.single().exceptionOrNull()?.message)
        assertEquals(0, runs)
    }

    /**
     * These subclasses give the abstract bases a Function type, so that toString and arity can be
     * checked.
     */
    class TwoArgs(completion: Continuation<Any?>?) : TwoArgCoroutine<Any?, Any?>(completion), Function2<Any?, Any?, Any?> {
        override fun invokeSuspend(result: Any?): Any? = result
        override fun invoke(p1: Any?, p2: Any?): Any? = p1
    }

    class Arity(completion: Continuation<Any?>?) : ArityCoroutine<Any?>(1, completion), Function1<Any?, Any?> {
        override fun invokeSuspend(result: Any?): Any? = result
        override fun invoke(p1: Any?): Any? = p1
    }

    @Test
    fun coroutinesWithoutCompletionRenderAsLambdas() {
        // Without a completion, both render as lambdas with erased Object types; with one, they
        // render as a continuation location. Resuming Arity with 7 returns 7 from invokeSuspend,
        // and that reaches completion.
        assertEquals("Function2<java.lang.Object, java.lang.Object, java.lang.Object>", TwoArgs(null).toString())
        assertEquals("Function1<java.lang.Object, java.lang.Object>", Arity(null).toString())
        assertEquals(2, TwoArgs(null).arity)
        assertTrue(Arity(completion).toString().startsWith("Continuation at "))
        Arity(completion).resumeWith(Result.success(7))
        assertEquals(Result.success<Any?>(7), outcomes.single())
    }

    @Test
    fun matchesStepPastEmptyMatchesAndAdaptersIterate() {
        // a* on baaa matches empty at 0, then aaa from 1 to 4, then empty at the end. So the empty
        // match at 0 is followed by aaa, not by the same empty match again.
        val values = IterableAdapter(MatchSequence(Pattern.compile("a*"), "baaa"), 0).map { (it as MatcherMatchResult).matcher.group() }
        assertEquals(listOf("", "aaa", ""), values)
        val last = MatcherMatchResult(Pattern.compile("x").matcher("x").apply { find() }, "x")
        // NEXT on a matcher with nothing left to find gives null.
        assertNull(MatchNextFunction.NEXT(last))
        // Each primitive or object array adapts to an iterable that yields its elements in order.
        assertEquals(listOf(1, 2), IterableAdapter(intArrayOf(1, 2), 2).toList())
        assertEquals(listOf("a"), IterableAdapter(arrayOf("a"), 1).toList())
        assertEquals(listOf(3L), IterableAdapter(longArrayOf(3), 3).toList())
        assertEquals(listOf(1.5f), IterableAdapter(floatArrayOf(1.5f), 4).toList())
        assertEquals(listOf(2.5), IterableAdapter(doubleArrayOf(2.5), 9).toList())
    }

    @Test
    fun takeKeepsTheFirstCountElements() {
        // Taking from an endless sequence still ends, because elements are pulled only as needed.
        val take = TakeSequence(generateSequence(1) { it + 1 }, 3)
        assertEquals(listOf(1, 2, 3), take.toList())
        // Taking the same count returns the same instance, and a smaller count narrows it.
        // Negative counts are refused at construction.
        assertSame(take, take.take(3))
        assertEquals(listOf(1), take.take(1).toList())
        val refused = runCatching { TakeSequence(sequenceOf(1), -1) }.exceptionOrNull()
        assertEquals("count must be non-negative, but was -1.", refused?.message)
    }

    @Test
    fun segmentsAreNewAndLinkedToTheirPredecessor() {
        // The creator links to no predecessor. The factory links the new segment to the one given,
        // with id 1 and 0 pointers, and every call makes a new segment.
        val first = SegmentCreator.SEGMENT_CREATOR(0L, null)
        val second = SegmentFactory.SEGMENT_FACTORY(1L, first)
        assertSame(first, second.prev)
        assertEquals(1L to 0, second.id to second.pointers)
        assertNotSame(first, SegmentCreator.SEGMENT_CREATOR(0L, null))
    }

    @Test
    fun cancelHandlersReleaseTheWaiter() {
        val free = CancellableWaiter()
        // With 0, an unowned waiter gets one permit back, while an owned waiter throws
        // IllegalStateException. With 1 and a cause, the owner is cleared and the permit is
        // released.
        CancelHandler(free, WaiterContinuation(), 0)(null)
        assertEquals(1, free.permits.get())

        val owned = CancellableWaiter().apply { owner = "owner" }
        assertTrue(runCatching { CancelHandler(owned, WaiterContinuation(), 0)(null) }.exceptionOrNull() is IllegalStateException)
        CancelHandler(owned, WaiterContinuation(), 1)(IOException())
        assertNull(owned.owner)
        assertEquals(1, owned.permits.get())
    }

    @Test
    fun resultCallbacksResetCloseOrDescribe() {
        val setter = StateSetter("start").apply { value = "changed" }
        // With 0, the setter is reset to its initial value and Unit is returned.
        assertEquals(Unit, ResultCallback(setter, 0)(null))
        assertEquals("start", setter.value)

        val file = SharedFile(File("build/shared-a"))
        // With 1, the file's channel is closed with the cause wrapped one level deep, and the path
        // leaves SharedFile.files. A null cause closes the channel without one.
        ResultCallback(file, 1)(IOException("closed"))
        assertEquals("closed", file.channel.cause?.cause?.message)
        assertTrue(file.file().absolutePath !in SharedFile.files)
        val quiet = SharedFile(File("build/shared-b"))
        ResultCallback(quiet, 1)(null)
        assertNull(quiet.channel.cause)
        assertTrue(quiet.file().absolutePath !in SharedFile.files)
        // Opening the released path again must not throw.
        SharedFile(File("build/shared-b"))

        // With 2, the setter itself renders as (this), and other values render by toString.
        val describe = ResultCallback(setter, 2)
        assertEquals("(this)", describe(setter))
        assertEquals("42", describe(42))
    }
}
