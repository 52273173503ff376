package com.alravia.common_ai.provider

/**
 * The provider answered with an error: [status] is the HTTP status, the message the provider's own text.
 */
open class AiProviderException(val status: Int, message: String) : RuntimeException(message)

/**
 * The subscription service answered that the user has no paid AI plan.
 */
class AiSubscriptionRequiredException(message: String) : AiProviderException(402, message)
