/*
 * Declares a Filter that decides, per Dispatch, whether to reject or accept it.
 */
package app.battery

import app.core.Filter
import app.dispatch.Dispatch

interface DispatchFilter : Filter {
    fun rejects(dispatch: Dispatch): Boolean
    fun accepts(dispatch: Dispatch): Boolean
}
