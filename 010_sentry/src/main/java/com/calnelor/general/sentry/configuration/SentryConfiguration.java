/*
 * Registers a Sentry before-send hook that copies the current user's id, names, email and code
 * onto each outgoing event as tags.
 */
package com.calnelor.general.sentry.configuration;

import com.calnelor.tenant.security.core.context.UserInfoHolder;

import io.sentry.SentryOptions;

import java.util.Optional;

import org.springframework.context.annotation.Bean;

/**
 * Tags Sentry events with the identity of the current user, if one is set.
 */
public class SentryConfiguration {

    @Bean
    public SentryOptions.BeforeSendCallback beforeSendCallback(){
        return (event, hint) -> {
            // When no user is held for the current context, the event passes through untagged.
            Optional.ofNullable(UserInfoHolder.get()).ifPresent(u -> {
                event.setTag("userId",String.valueOf(u.getId()));
                event.setTag("username", u.getUsername());
                event.setTag("email", u.getEmail());
                event.setTag("userCode", u.getUserCode());
                event.setTag("userName", u.getUserName());
            });
            // Returning the event rather than null keeps Sentry from dropping it.
            return event;
        };
    }
}
