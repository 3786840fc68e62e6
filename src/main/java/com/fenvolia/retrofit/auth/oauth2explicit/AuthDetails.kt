package com.fenvolia.retrofit.auth.oauth2explicit

/**
 * The tokens an OAuth2 provider's token endpoint gave, by the names it gives them.
 */
class RefreshTokenResult(val access_token: String? = null, val refresh_token: String? = null, val expires_in: Long? = null)

/**
 * What an OAuth2 sign-in gave.
 */
class AuthDetails(val refreshTokenResult: RefreshTokenResult?)
