package view

import android.view.View
import androidx.savedstate.SavedStateRegistryOwner
import com.jaltenor.vpn.R
import kotlin.jvm.internal.Lambda

class ViewLookup(arity: Int, val kind: Int) : Lambda<Any?>(arity), (View) -> Any? {

    // kind 0 yields the parent view, any other kind the saved-state owner kept in the view's tag
    override fun invoke(view: View): Any? =
        if (kind == 0) view.parent as? View
        else view.getTag(R.id.view_tree_saved_state_registry_owner) as? SavedStateRegistryOwner

    companion object {
        /**
         * Shared single-argument instances: PARENT_VIEW goes up one level, and SAVED_STATE_OWNER
         * reads the owner from the view's tag.
         */
        val PARENT_VIEW = ViewLookup(1, 0)
        val SAVED_STATE_OWNER = ViewLookup(1, 1)
    }
}
