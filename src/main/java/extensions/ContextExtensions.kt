package extensions

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.LifecycleOwner

/**
 * The [LifecycleOwner] this context stands for: the context itself (an Activity) or the first
 * one found through its [ContextWrapper] base contexts; null when there is none.
 */
val Context.lifecycleOwner: LifecycleOwner?
    get() {
        var current: Context? = this
        while (current != null) {
            if (current is LifecycleOwner) return current
            // A context that is not a ContextWrapper ends the walk, and the getter returns null.
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }
