package app.di

import app.push.FcmMessageService
import app.push.HuaweiMessageService

/**
 * One injector covers both push services; the overload is chosen by the argument's type.
 */
interface PushServiceInjector {
    fun inject(firebasePushService: FcmMessageService)

    fun inject(huaweiPushService: HuaweiMessageService)

    interface Factory {
        fun create(): PushServiceInjector
    }
}
