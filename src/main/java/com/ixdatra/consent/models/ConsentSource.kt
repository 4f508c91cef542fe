package com.ixdatra.consent.models

/** Where the consent came from; without one, the app set it. */
enum class ConsentSource {
    IAB
}
