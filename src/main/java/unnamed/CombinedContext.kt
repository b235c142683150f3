/*
 * Implements a coroutine context as a chain of nodes, each pairing an element with the context to
 * its left, so the leftmost context is reached by following left links. Folding visits elements
 * from the leftmost to the newest, while lookup and removal start at the newest element and walk
 * left. Equality compares chain lengths and then checks that each element of one chain is found in
 * the other, so order does not matter.
 */
package unnamed

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    val left: CoroutineContext,
    val element: CoroutineContext.Element
) : CoroutineContext, Serializable {
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    /**
     * Walks iteratively from the newest element leftwards and returns the first element whose key
     * matches, so a newer element shadows an older one with the same key.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return cur.left[key]
            }
        }
    }

    override fun plus(context: CoroutineContext): CoroutineContext =
        super.plus(context)

    /**
     * If this node's element matches, its left side is the result; otherwise the key is removed
     * from the left side. Identity checks return this node when nothing changed, and return the
     * bare element when the left side became empty.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext) return false
        // Chains of different length cannot hold the same elements
        var otherSize = 2
        var otherCur: CombinedContext = other
        while (true) {
            otherCur = otherCur.left as? CombinedContext ?: break
            otherSize++
        }
        var size = 2
        var sizeCur: CombinedContext = this
        while (true) {
            sizeCur = sizeCur.left as? CombinedContext ?: break
            size++
        }
        if (otherSize != size) return false
        // Every element of this chain must be found in the other one
        var cur: CombinedContext = this
        while (true) {
            if (other[cur.element.key] != cur.element) return false
            val next = cur.left
            if (next !is CombinedContext) {
                // A left side that is not a chain node is treated as a single element and is
                // checked as the final one.
                val last = next as CoroutineContext.Element
                return other[last.key] == last
            }
            cur = next
        }
    }

    /**
     * Summing the hashes keeps the result independent of element order, which matches the
     * order-free equality above.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Elements appear from the leftmost one, so a chain A then B prints as "[A, B]".
     */
    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
