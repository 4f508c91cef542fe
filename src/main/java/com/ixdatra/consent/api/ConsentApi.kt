package com.ixdatra.consent.api

/** The consent endpoints of the Ixdatra API; the client itself calls none yet. */
interface ConsentApi
