package app.core

/**
 * Marker for the filters that decide what passes; see [app.battery.DispatchFilter].
 */
interface Filter
