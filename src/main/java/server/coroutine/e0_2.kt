package server.coroutine

/** A DataStore read state, as ConfigFlowCollector unwraps it. */
sealed class e0_2

/** Data that was read. */
class b_2(@JvmField val a: Any?) : e0_2()

/** The read failed. */
class i_2(@JvmField val a: Throwable) : e0_2()

/** The store was closed, or its last write failed. */
class h_2(@JvmField val a: Throwable) : e0_2()

/** Not read yet: a store never hands this on. */
object f0_2 : e0_2()
