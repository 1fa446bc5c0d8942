package m9

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

object IoScheduler {
    fun io(): Scheduler = Schedulers.io()
}
