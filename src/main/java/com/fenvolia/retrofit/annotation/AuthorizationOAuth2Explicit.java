package com.fenvolia.retrofit.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service that the user authorizes through OAuth2's explicit (authorization code) grant:
 * the provider's authorize and token endpoints, the app's client and the redirect the provider
 * sends the code to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthorizationOAuth2Explicit {
    String AuthorizeUrl();

    String TokenUrl();

    String ClientID();

    String ClientSecret();

    String RedirectUri();

    String[] Scopes();
}
