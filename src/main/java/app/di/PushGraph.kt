package app.di

import app.push.FcmMessageService
import app.push.HuaweiMessageService

/** Fills the push services' members from the app component. */
class PushGraph(private val app: AppGraph) : PushServiceInjector {

    override fun inject(firebasePushService: FcmMessageService) {}

    override fun inject(huaweiPushService: HuaweiMessageService) {}
}
