/*
 * Waits as a pending send that carries pollResult on a cancellable continuation. A matching
 * receiver calls tryResume, then completeResume with the returned token. A closed channel instead
 * resumes the waiter with its send exception.
 */
package coroutines.channel

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.RESUME_TOKEN
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlinx.coroutines.internal.LockFreeLinkedListNode
import kotlinx.coroutines.internal.Symbol

import kotlin.coroutines.resumeWithException

internal open class PollResultWaiter<E>(
    override val pollResult: E,
    val cont: CancellableContinuation<Unit>
) : PendingSend() {
    override fun resumeWithClosed(closed: Closed<*>) = cont.resumeWithException(closed.sendException)
    override fun completeResume() {
        cont.completeResume(RESUME_TOKEN)
    }
    override fun tryResume(otherOp: LockFreeLinkedListNode.PrepareOp?): Symbol? {
        // A null from the continuation means it cannot be resumed, so null is returned and otherOp
        // is left unfinished.
        if (cont.tryResume(Unit, otherOp?.desc) == null) return null
        otherOp?.finishPrepare()
        return RESUME_TOKEN
    }

    override fun toString(): String = "$classSimpleName@${hexAddress}($pollResult)"
}
