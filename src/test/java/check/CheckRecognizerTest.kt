package check

import checkstandard.CheckStandard
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.process.ImageProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckRecognizerTest {

    private val recognizer = CheckRecognizer(ContourDetector(ContourDetector.Type.EDGE_BASED), ImageProcessor(ImageProcessor.Type.BASE))

    @Test
    fun aDrawnCheckIsCroppedAndItsCodeLineSplitIntoTheUsFields() {
        // 314159265 is made up; 3(3+1+2) + 7(1+5+6) + (4+9+5) = 120 passes the ABA checksum.
        val result = recognizer.recognizeJpeg(DrawnCheck.jpeg("⑆314159265⑆4402718⑈1052"), 0)

        // The code line is the failure message, so a failed read shows what was read.
        assertTrue(result.codeLine, result.success)
        assertEquals(CheckStandard.USA, result.checkStandard)
        assertEquals("⑆314159265⑆4402718⑈1052", result.codeLine)
        assertEquals("314159265", result.routingNumber)
        assertEquals("4402718", result.accountNumber)
        assertEquals("1052", result.checkNumber)
        // The personal line has no amount field, so amount stays null.
        assertNull(result.amount)
        assertEquals(4, result.polygon.size)
        val cropped = result.croppedImage!!
        // The drawn check is 1440 x 660 px (80..1520 by 220..880). A 50 px margin allows for where
        // the corners are found.
        assertTrue("${cropped.width} x ${cropped.height}", Math.abs(cropped.width - 1440) < 50 && Math.abs(cropped.height - 660) < 50)
    }

    @Test
    fun theCodeLineRulesDecideWhatIsAccepted() {
        // A wrong check digit in the routing number: not accepted.
        assertFalse(recognizer.recognizeJpeg(DrawnCheck.jpeg("⑆314159266⑆4402718⑈1052"), 0).success)

        // A business check: the check number in the auxiliary on-us field, the amount (cents) between amount symbols.
        val business = recognizer.recognizeJpeg(DrawnCheck.jpeg("⑈731⑈⑆314159265⑆5509⑉1⑈⑇0000012500⑇"), 0)
        assertTrue(business.codeLine, business.success)
        assertEquals("731", business.checkNumber)
        // The ⑉ dash symbol inside the on-us field comes back as "-".
        assertEquals("5509-1", business.accountNumber)
        assertEquals("0000012500", business.amount)

        // No accepted standard: the line is read, the result is not successful.
        recognizer.setAcceptedCheckStandards(emptyList())
        assertFalse(recognizer.recognizeJpeg(DrawnCheck.jpeg("⑆314159265⑆4402718⑈1052"), 0).success)
    }
}
