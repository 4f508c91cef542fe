/*
 * Empty subclass of ServiceStarterJobService. The annotation silences the lint check on job
 * scheduler ID ranges.
 */
package com.ixdatra.adapters.netcheck.services;

import android.annotation.SuppressLint;

import de.zenrevan.ServiceStarterJobService;

@SuppressLint({"SpecifyJobSchedulerIdRange"})
public final class MQservJob extends ServiceStarterJobService {
}
