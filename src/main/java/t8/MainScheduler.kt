package t8

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

object MainScheduler {
    fun main(): Scheduler = AndroidSchedulers.mainThread()
}
