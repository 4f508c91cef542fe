package de.pellatec.truth

import android.location.Location

/**
 * Resolver für Geräte-Standorte, der Koordinaten zur räumlichen Suche als Zeichenkette kodiert.
 *
 * Die Klasse speichert zudem Abrufzeiten in einem lokalen Timestamp-Store und ruft bei Bedarf
 * neue Daten ab.
 *
 * @property maxAgeMs Maximale Gültigkeit des Timestamp-Cache in Millisekunden.
 * @property minPlaceAgeMs Mindestalter eines Ergebnisses im lokalen Speicher, bevor es als "alt" gilt.
 * @property maxAccuracyMeters Akzeptable Genauigkeit für einen gültigen Standort.
 * @property timestampStore Interface zum Lesen/Schreiben von Abruf-Zeitstempeln.
 * @property localStore Lokaler Speicher für Geodaten.
 */
class GeoLocationResolver(
    private val maxAgeMs: Long,
    private val minPlaceAgeMs: Long,
    private val maxAccuracyMeters: Float,
    private val timestampStore: ThrottleStorage,
    private val remoteSource: GeoApi,
) : LocationResolver {

    private val localStore: LocalStore = timestampStore.store

    /**
     * Versucht, eine Location-Entity aus den übergebenen Koordinaten zu ermitteln.
     */
    override suspend fun resolveFromLocation(location: Location): LocationEntity? {
        // Returns inside this block leave the function directly, so only thrown exceptions reach
        // suppressSqliteFailure and become null.
        return runCatching<LocationEntity?> {
            // A location without an accuracy value is rejected, as is one less precise than
            // maxAccuracyMeters.
            val accuracy = location.accuracyOf() ?: return null
            if (accuracy > maxAccuracyMeters) {
                return null
            }

            return pickLongestCandidate(location.latitude, location.longitude)
        }.suppressSqliteFailure().getOrNull()
    }

    /**
     * Initiiert einen Abruf neuer Daten für die Koordinaten, falls der lokale Bestand veraltet ist.
     */
    suspend fun fetchAt(latitude: Double, longitude: Double) {
        // Coordinates that cannot be encoded trigger no fetch.
        val query = formatCoordinates(latitude, longitude) ?: return
        fetch(query)
    }

    /**
     * Führt den eigentlichen Abruf über [remoteSource] durch.
     *
     * Aktualisiert zuerst den Zeitstempel des Versuchs und speichert dann erfolgreich erhaltene
     * Elemente im lokalen Speicher.
     */
    suspend fun fetch(query: String) {
        // The lookup is throttled: it is skipped when local data is fresh or the last attempt is
        // recent.
        if (!checkNeedsRefresh(query)) {
            return
        }

        // Only the first five characters go to the remote source, so one request covers a coarser
        // area than the eight-character query.
        val geoKey = query.take(5)
        // The attempt is recorded before the request, so a failed or empty response still counts
        // toward the maxAgeMs throttle.
        timestampStore.storeTimestamp(System.currentTimeMillis(), Priority.FETCH)

        val geoBoundaries = when (val result = remoteSource.fetchGeo(geoKey)) {
            is LookupResult.Failure -> null
            is LookupResult.Success -> result.value
            else -> null
        }

        val entries = geoBoundaries?.let(JsonHelper::parseArray)?.let(GeoEntryParserKt::parseEntries)
        // A failed, unparsable or empty response leaves the local store unchanged.
        if (entries != null && entries.isNotEmpty()) {
            localStore.saveEntries(entries)
        }
    }

    /**
     * Kodiert Koordinaten mit Genauigkeit 8 als Zeichenkette.
     */
    fun formatCoordinates(latitude: Double, longitude: Double): String? =
        GeoHash.instance.encodeOrNull(latitude, longitude, 8)

    /**
     * Liefert alle Präfixe ab Länge 2 bis zur vollen Länge.
     */
    fun String.toCharList(): List<String> = (2..length).map { take(it) }

    /**
     * Ruft bei Bedarf neue Daten ab und sucht dann den passenden Eintrag im lokalen Speicher.
     *
     * Bevorzugt unter den Einträgen mit Postleitzahl den mit dem längsten Namen.
     */
    suspend fun pickLongestCandidate(latitude: Double, longitude: Double): LocationEntity? {
        val query = formatCoordinates(latitude, longitude) ?: return null
        fetchAt(latitude, longitude)

        // Matches every prefix of length 2 to 8. Only entries with a postal code count; the first one
        // with the longest name wins, and the result is null if none qualify.
        return localStore.getEntries(query.toCharList())
            .filter { !it.postalCode.isNullOrEmpty() }
            .maxByOrNull { placeEntry -> placeEntry.name.length }
    }

    /**
     * Prüft, ob für den gegebenen Code neu abgerufen werden muss: nicht, wenn ein frischer
     * Eintrag im lokalen Speicher existiert oder der letzte Abruf noch innerhalb von [maxAgeMs] liegt.
     */
    suspend fun checkNeedsRefresh(query: String): Boolean {
        // Age of the newest entry matching any prefix of the query.
        val localAge = localStore.getEntries(query.toCharList())
            .maxByOrNull { entry -> entry.timestamp }
            ?.timestamp
            ?.elapsed()

        // Fresh local data suppresses a fetch whatever the last attempt time.
        if (localAge?.let { it < minPlaceAgeMs } == true) {
            return false
        }

        val lastFetchAge = timestampStore.getLastTimestamp(Priority.FETCH)?.elapsed()
        // getLastTimestamp takes no query, so one recent attempt throttles fetches for all locations.
        return lastFetchAge == null || lastFetchAge > maxAgeMs
    }
}
