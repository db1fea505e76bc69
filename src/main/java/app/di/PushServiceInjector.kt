package app.di

import app.push.FcmMessageService
import app.push.HuaweiMessageService

/**
 * One injector covers both push services; the overload is chosen by the argument's type.
 */
interface PushServiceInjector {
    fun inject(firebasePushService: FcmMessageService)

    fun inject(huaweiPushService: HuaweiMessageService)

    /** The handler of Firebase's messages and tokens, its sender attached. */
    fun fcmMessageService(): FcmMessageService

    /** The handler of HMS's messages and tokens, its sender attached. */
    fun huaweiMessageService(): HuaweiMessageService

    interface Factory {
        fun create(): PushServiceInjector
    }
}
