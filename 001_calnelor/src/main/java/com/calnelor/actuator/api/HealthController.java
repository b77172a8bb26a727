/*
 * Answers GET /general-tool/actuator/health with a fixed JSON body whose status is "up", whatever
 * the application's actual state.
 */
package com.calnelor.actuator.api;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/general-tool/actuator")
public class HealthController {

    @RequestMapping(value = "/health", produces = "application/json", method = RequestMethod.GET)
    public Object health() {
        // Capacity 1 with load factor 1 lets the single entry fit without the map resizing.
        Map<String, Object> map = new HashMap<>(1, 1);
        map.put("status", "up");
        return map;
    }
}
