/*
 * Invoking with a numeric index reads that list element, then returns null.
 */
package app.ui

class ListItemAccessor(@JvmField val items: List<*>, @JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? {
        items[(index as Number).toInt()]
        return null
    }
}
