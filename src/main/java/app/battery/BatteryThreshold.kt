package app.battery

import app.core.Config

/**
 * Low battery threshold percentage from the options, or null if it is missing or not an [Int].
 */
val Config.lowBatteryThresholdPercentage: Int?
    get() {
        // A Long or Double value gives null here, not a converted Int.
        return options()["low_battery_threshold_percentage"] as? Int
    }
