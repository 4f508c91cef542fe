package sdk.network.data.jobScheduler.implementation

import androidx.annotation.Keep

/**
 * Базовый класс фоновой задачи. WorkerService builds a subclass through its public (Context)
 * constructor.
 */
@Keep
abstract class Worker {
    abstract suspend fun doWork(): Result

    // Состояние работы
    sealed class Result {
        object Success : Result()
        object Failure : Result()
    }
}
