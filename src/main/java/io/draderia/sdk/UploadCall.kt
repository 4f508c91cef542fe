package io.draderia.sdk

/**
 * Marks the Retrofit calls whose bodies GzipInterceptor compresses and EncryptionInterceptor
 * encrypts (RequestAnnotations.isAnnotated).
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class UploadCall
