package io.draderia.sdk

/** What the heartbeat does after RecordSubmitter.submitPending. */
internal enum class SubmissionResult {
    /** The upload failed for now (network, server error): try again later. */
    Retry,

    /** Nothing is left to send, or the server refused the batch: done for this run. */
    Stop,
}
