package app.dispatch

/**
 * One event to be sent, which a [app.battery.DispatchFilter] accepts or rejects.
 */
class Dispatch
