package app.res.menus

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.evdedex.api.EvdeDex
import com.evdedex.api.EvdeDexIntents
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import sdk.core.InfraManager

/** The SDK's broadcasts reach ChatManager once it is registered as the host callback. */
@RunWith(RobolectricTestRunner::class)
class ChatManagerCallbackTest {

    @Test
    fun tokenExpiryFromTheSdkDisablesChat() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        InfraManager.instance.setContext(context)
        val manager = ChatManager.init(null)
        manager.setJwtToken("jwt")
        assertFalse(manager.isChatDisabled())

        EvdeDex.setCallback(manager)
        EvdeDexIntents.sendTokenExpired(context)
        ShadowLooper.idleMainLooper()

        assertTrue(manager.isChatDisabled())
    }
}
