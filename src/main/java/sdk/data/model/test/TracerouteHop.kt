package sdk.data.model.test

/**
 * isSuccessful is passed in separately, not derived from ipAddress or responseTimesMs.
 */
data class TracerouteHop(
    val ttl: Int,
    val ipAddress: String?, // Router kung sino tumugon
    val responseTimesMs: List<Double>,
    val isSuccessful: Boolean
)
