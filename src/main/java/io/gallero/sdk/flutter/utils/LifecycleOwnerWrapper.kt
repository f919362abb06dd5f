package io.gallero.sdk.flutter.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner

/**
 * Holds [view] filling it and gives [owner] to the views below it (ViewTreeLifecycleOwner), as a
 * platform view's tree has no lifecycle owner of its own.
 */
@SuppressLint("ViewConstructor")
class LifecycleOwnerWrapper<T : View>(context: Context, val view: T, owner: LifecycleOwner) : FrameLayout(context) {
    init {
        // Views below look up their parents for an owner, so setting it on this parent covers
        // [view] and everything inside it.
        ViewTreeLifecycleOwner.set(this, owner)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
