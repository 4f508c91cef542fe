package sdk.network.data.jobScheduler.implementation;

import androidx.annotation.Keep;

import kotlin.coroutines.Continuation;

/**
 * Базовый класс фоновой задачи.
 */
@Keep
public abstract class Worker {
    /**
     * Kotlin suspend signature: returns a Result, or the coroutine suspension marker when the work
     * resumes the continuation later.
     */
    public abstract Object doWork(Continuation<? super Result> continuation);

    // Состояние работы
    public abstract static class Result {
        /**
         * Private constructor keeps Success and Failure the only subclasses.
         */
        private Result() {
        }

        public static final class Success extends Result {
            public static final Success INSTANCE = new Success();

            private Success() {
            }
        }

        public static final class Failure extends Result {
            public static final Failure INSTANCE = new Failure();

            private Failure() {
            }
        }
    }
}
