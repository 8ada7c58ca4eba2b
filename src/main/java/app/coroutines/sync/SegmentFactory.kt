/*
 * Singleton function that creates a SemaphoreSegment linked to the previous one, with 0 as the
 * third constructor argument.
 */
package app.coroutines.sync

class SegmentFactory : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prevSegment: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(id, prevSegment, 0)

    companion object {
        val SEGMENT_FACTORY = SegmentFactory()
    }
}
