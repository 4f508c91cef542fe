/*
 * An empty abstract class with no fields, methods or behaviour of its own.
 */
package sdk.network.data.jobScheduler.implementation;

public abstract class JobSchedulerSupport {
}
