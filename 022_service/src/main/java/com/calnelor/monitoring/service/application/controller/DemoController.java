/*
 * Returns the optional name parameter inside a CommonResponse under the demo test path, with no
 * service call and no validation.
 */
package com.calnelor.monitoring.service.application.controller;

import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.monitoring.service.infrastructure.annotation.MonitoringApiV1;

import org.springframework.web.bind.annotation.GetMapping;

/**
 * demo.
 *
 */
@MonitoringApiV1
public class DemoController {


    /**
     * demo api.
     *
     * @param name name
     * @return response
     */
    @GetMapping("/demo/test")
    public CommonResponse test(String name) {
        return CommonResponse.ok(name);
    }
}
