package app.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.bravaro.App

/**
 * The app's Firebase messaging service: each data message and each new token goes to the
 * FcmMessageService that the push component builds.
 */
class FirebasePushService : FirebaseMessagingService() {

    private val messageService by lazy {
        App.get(this).appComponent().pushServiceInjectorFactory().create().fcmMessageService()
    }

    override fun onMessageReceived(message: RemoteMessage) = messageService.onMessageReceived(message)

    override fun onNewToken(token: String) = messageService.onNewToken(token)
}
