/*
 * Models a lookup outcome as either a Failure holding a throwable or a Success holding a string;
 * only Success exposes its content.
 */
package de.pellatec.truth;

public interface LookupResult {
    final class Failure implements LookupResult {
        private final Throwable error;

        public Failure(Throwable th) {
            this.error = th;
        }
    }

    final class Success implements LookupResult {
        private final String value;

        public Success(String str) {
            this.value = str;
        }

        public final String getValue() {
            return this.value;
        }
    }
}
