package com.ixdatra.consent.iab.extensions

import com.ixdatra.consent.iab.models.TcfPurpose
import com.ixdatra.consent.iab.models.TcfString

/** Personal data may be collected when the user consents to storing information (purpose 1). */
fun TcfString.isPersonalDataAllowed() = isPurposeConsented(TcfPurpose.STORE_INFORMATION)
