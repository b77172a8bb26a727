/*
 * Serves a fixed health response over HTTP GET: the constructor builds one map holding status
 * "up", and two endpoints under different paths return that same map as JSON.
 */
package com.calnelor.general.actuator.api;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class HealthController {

    private final Map map;

    public HealthController() {
        // Capacity 1 with load factor 1.0 holds the single entry without resizing.
        this.map = new HashMap(1, 1.0f);
        this.map.put("status", "up");
    }

    @RequestMapping(value = "/general-tool/actuator/health", produces = MediaType.APPLICATION_JSON_VALUE
            , method = RequestMethod.GET)
    public Object health() {
        // Returns the shared instance on every call, so both endpoints always give the same body.
        return map;
    }

    @RequestMapping(value = "/xplat/health", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
    public Object xplatHealth() {
        return map;
    }

}
