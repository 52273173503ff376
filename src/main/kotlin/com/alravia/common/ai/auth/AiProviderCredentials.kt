/*
 * Marker type implemented by each provider's credential class; it declares no members.
 */
package com.alravia.common.ai.auth

interface AiProviderCredentials
