/*
 * Unknown codes fall back: fromCode gives NoSdkFeature for an unmapped feature and Invalid for an
 * unmapped status.
 */
package license

import org.junit.Assert.assertEquals
import org.junit.Test

class LicenseCodesTest {

    @Test
    fun unknownCodesGiveNoSdkFeatureAndInvalid() {
        assertEquals(LicenseFeature.NoSdkFeature, LicenseFeature.fromCode(99))
        assertEquals(LicenseStatusCode.Invalid, LicenseStatusCode.fromCode(-1))
    }
}
