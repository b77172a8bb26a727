package com.calnelor.general.alarm.configuration;

import com.calnelor.general.alarm.service.AlarmService;
import com.calnelor.general.common.ApplicationContextHolder;
import com.calnelor.xplatalarm.service.XplatExceptionAlarmService;
import com.calnelor.xplatalarm.service.XplatNoticeService;

import io.vavr.control.Try;

import java.util.Optional;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;

/**
 * 告警自动配置
 **/
@EnableConfigurationProperties(AlarmProperties.class)
public class AlarmAutoConfiguration {
    /**
     * Built after generalApplicationContextHolder so that ApplicationContextHolder.getBean can be
     * used inside this method; each xplat service is looked up once here, at creation.
     */
    @Bean
    @DependsOn("generalApplicationContextHolder")
    public AlarmService alarmService(){
        // Any failure to obtain the bean, such as its absence, becomes null instead of failing
        // startup; the alarm methods then do nothing.
        XplatExceptionAlarmService xplatExceptionAlarmService = Try.of(() -> ApplicationContextHolder.getBean(XplatExceptionAlarmService.class)).getOrNull();
        XplatNoticeService xplatNoticeService = Try.of(() -> ApplicationContextHolder.getBean(XplatNoticeService.class)).getOrNull();
        return new AlarmService(Optional.ofNullable(xplatExceptionAlarmService),Optional.ofNullable(xplatNoticeService));
    }

    /**
     * Only registered when no ApplicationContextHolder bean exists; the bean name must stay in
     * step with the DependsOn value above.
     */
    @Bean
    @ConditionalOnMissingBean
    public ApplicationContextHolder generalApplicationContextHolder(){
        return new ApplicationContextHolder();
    }
}
