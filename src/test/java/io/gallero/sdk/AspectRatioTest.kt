/*
 * Round-trips an AspectRatio through a Bundle written to a Parcel and read back, checking that
 * width and height arrive exactly.
 */
package io.gallero.sdk

import android.os.Bundle
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AspectRatioTest {

    @Test
    fun keepsWidthAndHeightThroughAParcelledBundle() {
        val parcel = Parcel.obtain()
        parcel.writeBundle(Bundle().apply { putParcelable("ratio", AspectRatio(21.0, 29.7)) })
        // Reading must start at the beginning of the data just written.
        parcel.setDataPosition(0)
        // The class loader lets the bundle rebuild the AspectRatio it holds.
        val bundle = parcel.readBundle(AspectRatio::class.java.classLoader)!!
        parcel.recycle()

        @Suppress("DEPRECATION")
        val ratio = bundle.getParcelable<AspectRatio>("ratio")!!
        assertEquals(21.0, ratio.width, 0.0)
        assertEquals(29.7, ratio.height, 0.0)
    }
}
