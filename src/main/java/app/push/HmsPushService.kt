package app.push

import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.jalberix.bravaro.App

/**
 * The app's HMS push service: each message and each new token goes to the HuaweiMessageService
 * that the push component builds.
 */
class HmsPushService : HmsMessageService() {

    private val messageService by lazy {
        App.get(this).appComponent().pushServiceInjectorFactory().create().huaweiMessageService()
    }

    override fun onMessageReceived(message: RemoteMessage) = messageService.onMessageReceived(message)

    override fun onNewToken(token: String) = messageService.onNewToken(token)
}
