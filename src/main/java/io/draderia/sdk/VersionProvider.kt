/*
 * The version string comes from a UuidHelper.generateUuid call made on each request.
 */
package io.draderia.sdk

internal typealias VersionProvider = () -> String

internal val versionProvider: VersionProvider = { UuidHelper.generateUuid() }
