@file:JvmName("y")

package b.g.l

import android.view.View
import android.view.ViewGroup

/**
 * A sequence over the child views of a [ViewGroup].
 */
val ViewGroup.children: Sequence<View> get() = object : Sequence<View> {
    // Each pass creates a fresh iterator, so the sequence can be walked more than once.
    override fun iterator() = this@children.iterator()
}

/**
 * An iterator over the child views of a [ViewGroup].
 */
operator fun ViewGroup.iterator() = object : MutableIterator<View> {
    private var index = 0
    override fun next() = getChildAt(index++) ?: throw IndexOutOfBoundsException()
    override fun hasNext() = index < childCount
    // Steps back before removing, so the child that shifts into this slot is not skipped.
    override fun remove() = removeViewAt(--index)
}
