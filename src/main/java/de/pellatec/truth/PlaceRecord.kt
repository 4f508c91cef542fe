package de.pellatec.truth

/**
 * Repräsentiert eine räumliche Einheit oder einen Ortseintrag.
 *
 * @property name Name des Ortes oder der Einheit.
 * @property country Land.
 * @property city Stadtname.
 * @property district Bezirk.
 * @property rank Rang.
 * @property timestamp Zeitstempel.
 */
data class PlaceRecord(
    val name: String?,
    val country: String?,
    val city: String?,
    val district: String?,
    val rank: Int?,
    val timestamp: Long
) : Payload {
    /**
     * Replaces the generated data-class toString, so field values are not printed.
     */
    override fun toString(): String = super.toString()
}
