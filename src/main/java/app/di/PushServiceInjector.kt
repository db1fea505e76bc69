package app.di

import com.jalberix.bravaro.pushes.FirebasePushService
import com.jalberix.bravaro.pushes.HuaweiPushService

/**
 * One injector covers both push services; the overload is chosen by the argument's type.
 */
interface PushServiceInjector {
    fun inject(firebasePushService: FirebasePushService)

    fun inject(huaweiPushService: HuaweiPushService)

    interface Factory {
        fun create(): PushServiceInjector
    }
}
