package app.ui

class ListItemAccessor(@JvmField val items: List<*>, @JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        // Index must be a Number; an out-of-range index throws, and the result is always null.
        val i = index as Number
        val idx = i.toInt()
        items[idx]
        return null
    }
}
