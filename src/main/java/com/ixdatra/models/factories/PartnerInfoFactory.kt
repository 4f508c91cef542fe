package com.ixdatra.models.factories

import android.content.Context
import com.ixdatra.models.Adapter
import com.ixdatra.partners.PartnerAdapter

object PartnerInfoFactory {
    suspend fun createPartnerInfo(context: Context, adapter: PartnerAdapter) = Adapter(
        id = adapter.id,
        name = adapter.name,
        version = adapter.version,
        initialized = adapter.isInitialized,
        started = adapter.isStarted,
        extras = adapter.getExtras(context),
    )
}
