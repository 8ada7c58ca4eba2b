/*
 * Shared function that builds a SemaphoreSegment from an id and its previous segment, passing 0 as
 * the third argument.
 */
package app.coroutines.sync

class SegmentCreator : (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(id: Long, prevSegment: SemaphoreSegment?): SemaphoreSegment =
        SemaphoreSegment(id, prevSegment, 0)

    companion object {
        val SEGMENT_CREATOR = SegmentCreator()
    }
}
