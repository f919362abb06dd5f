package io.gallero.sdk.ui.view.interactor

import android.content.Context
import android.os.SystemClock
import motion.MoveCatcher
import motion.MoveListener

/**
 * Контроллер автоматической паузы съёмки при тряске устройства.
 */
internal class ShakePauseController(context: Context) {

    /**
     * The application context is used so the catcher does not hold a shorter-lived context.
     */
    private val moveCatcher = MoveCatcher(context.applicationContext)

    /**
     * Если `true`, автопауза включена и учитывается тряска устройства.
     */
    var isEnabled: Boolean = true

    /**
     * Задержка (в мс) после последнего значимого движения.
     */
    var delayAfterMove: Long = 0

    /**
     * Starts at construction time, so check() stays false until delayAfterMove has elapsed after
     * creation.
     */
    private var lastSignificantMove = SystemClock.elapsedRealtime()

    private val moveListener = object : MoveListener {
        /**
         * Порог чувствительности.
         */
        override var moveThreshold: Float = 0.6f

        override fun onSignificantMove() {
            lastSignificantMove = SystemClock.elapsedRealtime()
        }
    }

    /**
     * Возвращает `true`, если автопауза выключена или с последнего значимого движения прошло больше [delayAfterMove].
     */
    fun check(): Boolean =
            !isEnabled || SystemClock.elapsedRealtime() - lastSignificantMove > delayAfterMove

    /**
     * Останавливает слушатель движений устройства.
     */
    fun onPause() {
        moveCatcher.removeListener(moveListener)
    }

    /**
     * Возобновляет слушатель движений устройства.
     */
    fun onResume() {
        // Moves are recorded only between onResume and onPause. While paused, lastSignificantMove
        // keeps its old value.
        moveCatcher.addListener(moveListener)
    }
}
