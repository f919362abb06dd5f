package motion

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * Listens to the device's accelerometer while it has listeners, and tells each [MoveListener]
 * when the acceleration changed between two readings by more than that listener's threshold.
 * Without an accelerometer nothing is ever reported.
 */
class MoveCatcher(context: Context) : SensorEventListener {

    /**
     * Null when the service is missing; listeners are then kept, but no reading ever arrives.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val listeners = LinkedHashSet<MoveListener>()
    private var last: FloatArray? = null

    /**
     * Adds [listener]; the first one starts the accelerometer.
     */
    @Synchronized
    fun addListener(listener: MoveListener) {
        // Only the first listener starts the sensor, and adding one already present does nothing.
        // Clearing last keeps the first new reading from being compared with one taken before the
        // sensor stopped.
        if (listeners.add(listener) && listeners.size == 1) {
            last = null
            sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    /**
     * Removes [listener]; the last one stops the accelerometer.
     */
    @Synchronized
    fun removeListener(listener: MoveListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) sensorManager?.unregisterListener(this)
    }

    @Synchronized
    override fun onSensorChanged(event: SensorEvent) {
        // A copy of the three axes, so last holds its own values and not the event's array.
        val values = event.values.copyOf(3)
        val previous = last
        last = values
        // The first reading only sets the baseline.
        if (previous == null) return
        val dx = values[0] - previous[0]
        val dy = values[1] - previous[1]
        val dz = values[2] - previous[2]
        // Example: from (0, 0, 9.8) to (3, 4, 9.8) the change is 5 m/s².
        val change = sqrt(dx * dx + dy * dy + dz * dz)
        // filter builds a new list first, so a listener may remove itself in onSignificantMove
        // without disturbing this loop.
        listeners.filter { change > it.moveThreshold }.forEach { it.onSignificantMove() }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
}
