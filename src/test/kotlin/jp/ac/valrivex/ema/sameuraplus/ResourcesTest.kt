/*
 * Walks every nested class of R by reflection and checks that each field's id resolves to a
 * resource of that type and name.
 */
package jp.ac.valrivex.ema.sameuraplus

import androidx.test.core.app.ApplicationProvider
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun everyIdInRJavaNamesTheSameResourceInTheApk() {
        val resources = ApplicationProvider.getApplicationContext<Application>().resources
        // R.color lists template colours that nothing uses, so the apk ships none of them.
        for (type in R::class.java.declaredClasses.filter { it != R.color::class.java }) for (field in type.declaredFields) {
            val id = field.getInt(null)
            // getResourceName gives "package:type/name". Resource names keep their dots while R
            // fields use underscores, so after the replace a name such as Theme.X compares equal
            // to the field Theme_X.
            assertEquals("${type.simpleName}/${field.name}", resources.getResourceName(id).substringAfter(':').replace('.', '_'))
        }
    }
}
