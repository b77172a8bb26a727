/*
 * Defines one Spring bean, SQSStartAfterAppReady, which receives the context and the
 * application-ready event and then starts the SQS listeners.
 */
package com.calnelor.general.sqs.configuration;

import com.calnelor.general.sqs.init.SQSStartAfterAppReady;

import lombok.Data;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Data
public class ObservableSQSAutoConfiguration {

    @Bean
    public SQSStartAfterAppReady sqsReady(){
        return new SQSStartAfterAppReady();
    }

}
