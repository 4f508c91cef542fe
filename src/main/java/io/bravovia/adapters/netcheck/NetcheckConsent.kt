/*
 * Gives the Netcheck adapter both the sfbx and the tcf consent requirements.
 */
package io.bravovia.adapters.netcheck

import io.bravovia.partners.models.AdapterConsent

internal object NetcheckConsent : AdapterConsent(
    sfbx = sfbx,
    tcf = tcf
)
