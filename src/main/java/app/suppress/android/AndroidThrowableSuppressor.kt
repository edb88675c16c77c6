/*
 * Picks between the direct Throwable.addSuppressed call and the parent's reflective path, based on
 * the Android SDK level read by reflection from Build.VERSION.
 */
package app.suppress.android

import app.suppress.ThrowableSuppressor

open class AndroidThrowableSuppressor : ThrowableSuppressor() {

    object SdkVersionHolder {
        /**
         * Null when the class or field is missing, the value is not an Int, or it is not positive;
         * the value is read once per process.
         */
        val sdkInt: Int? = try {
            val buildVersion = Class.forName("android.os.Build\$VERSION")
            val sdkVersionField = buildVersion.getField("SDK_INT")
            sdkVersionField.get(null) as? Int
        } catch (t: Throwable) {
            null
        }.takeIf { it != null && it > 0 }
    }

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Below API 19 the reflective lookup is used instead of the direct call
        if (SdkVersionHolder.sdkInt != null && SdkVersionHolder.sdkInt < 19) {
            super.addSuppressed(cause, exception)
            return
        }
        // Reached when the level is unknown (null) or at least 19.
        cause.addSuppressed(exception)
    }
}
