/*
 * Supplies a Sentry before-send hook that tags each event passed to it with the current user's
 * identity from UserInfoHolder, leaving the event untagged when no user is present.
 */
package com.calnelor.general.sentry;

import com.calnelor.tenant.security.core.context.UserInfoHolder;

import io.sentry.SentryOptions;

import java.util.Optional;

import org.springframework.context.annotation.Bean;

public class SentryConfiguration {

    /**
     * Tags each outgoing event with the identity of the current user, if one is present.
     */
    @Bean
    public SentryOptions.BeforeSendCallback beforeSendCallback() {
        return (event, hint) -> {
            Optional.ofNullable(UserInfoHolder.get())
                    .ifPresent(u -> {
                        // String.valueOf turns the id into text, since tags hold strings.
                        event.setTag("userId", String.valueOf(u.getId()));
                        event.setTag("username", u.getUsername());
                        event.setTag("email", u.getEmail());
                        event.setTag("userCode", u.getUserCode());
                        event.setTag("userName", u.getUserName());
                    });
            // Returning the event instead of null keeps Sentry from dropping it.
            return event;
        };
    }
}
