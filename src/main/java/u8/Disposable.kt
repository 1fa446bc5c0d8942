package u8

typealias Disposable = io.reactivex.rxjava3.disposables.Disposable
