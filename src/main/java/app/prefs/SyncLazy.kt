/*
 * Builds a value lazily from creator and returns it from get, taking the lock only while the value
 * is still null.
 */
package app.prefs

/**
 * 双重检查的延迟初始化：值已生成时通过@Volatile读取直接返回，不再加锁
 */
open class SyncLazy<T>(creator: () -> T) {

    var creator: (() -> T)? = creator

    @Volatile
    var value: T? = null

    fun get(): T? {
        val v = value
        if (v !== null) {
            return v
        } else return synchronized(this) {
            val v2 = value
            if (v2 === null) {
                // Clearing creator after the value is stored releases its reference.
                value = creator!!()
                creator = null
                value
            } else {
                v2
            }
        }
    }
}
