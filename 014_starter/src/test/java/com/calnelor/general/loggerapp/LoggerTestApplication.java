/*
 * Hosts the logging starter's test endpoints and beans, which hand back what the starter puts into
 * the MDC. The HTTP handlers return the MDC trace id, the trace header, the request body, a thrown
 * failure or a delayed answer. The Rabbit listener records each message together with the trace id
 * it saw into RECEIVED. The nested Traced bean exposes methods under @Trace and @LogRecord whose
 * results show the trace id inside that advice. Marker and Tagged are runtime-retained, so
 * reflection finds them on MarkedBean and TaggedBase, while MarkedChild and TaggedChild only
 * inherit from those classes.
 */
package com.calnelor.general.loggerapp;

import com.calnelor.general.starter.logger.annotation.Trace;
import com.calnelor.general.starter.logger.constants.LoggingConstants;
import com.calnelor.general.starter.logger.web.LogRecordHolder;
import com.calnelor.general.starter.logger.web.annotation.LogRecord;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.MDC;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;

/**
 * Test host of the logging starter (its auto-configuration comes from spring.factories).
 */
@SpringBootApplication
@RestController
public class LoggerTestApplication {

    /**
     * Unbounded and thread-safe, because the listener adds from a container thread while a test
     * reads from its own; entries look like "message:traceId", with "null" when the MDC holds no
     * trace id.
     */
    static final BlockingQueue<String> RECEIVED = new LinkedBlockingQueue<>();

    @GetMapping("/echo")
    public String traceId() {
        // Gives null when nothing put a trace id into the MDC for this request.
        return MDC.get(LoggingConstants.TRACE_ID);
    }

    @PostMapping("/echo")
    public String body(@RequestBody String body) {
        return body;
    }

    @GetMapping({"/health", "/header"})
    public String header(@RequestHeader(value = LoggingConstants.TRACE_ID, required = false) String traceId) {
        // The header is optional (required = false), so a request without it gets null instead of
        // a 400.
        return traceId;
    }

    @GetMapping("/fail")
    public String fail() {
        throw new IllegalStateException("fail");
    }

    @GetMapping("/slow")
    public String slow() throws InterruptedException {
        // Holds the request thread for 400 ms before answering.
        Thread.sleep(400);
        return "slow";
    }

    @RabbitListener(queuesToDeclare = @Queue(name = "logger-test", autoDelete = "true"))
    public void receive(String message) {
        // The MDC is read on the listener thread, so this shows whether a trace id reached the
        // consumer side.
        RECEIVED.add(message + ":" + MDC.get(LoggingConstants.TRACE_ID));
    }

    @Component
    public static class Traced {

        /**
         * logParams = true asks the aspect to log the argument; the return value shows the trace
         * id seen inside the advice.
         */
        @Trace(value = "demo", logParams = true)
        public String traced(String arg) {
            return MDC.get(LoggingConstants.TRACE_ID);
        }

        /**
         * genTrace = true, so the returned value shows whether the advice created a trace id where
         * none existed.
         */
        @LogRecord(title = "记录", genTrace = true, debug = false)
        public String recorded(String arg) {
            return MDC.get(LoggingConstants.TRACE_ID);
        }

        /**
         * The title template refers to arg, which the method body itself registers through
         * LogRecordHolder.putVariable.
         */
        @LogRecord(title = "记录#{arg}", debug = false)
        public String recordedExpression(String arg) {
            LogRecordHolder.putVariable("arg", arg);
            return arg;
        }
    }
}

@Retention(RetentionPolicy.RUNTIME)
@interface Marker {
}

@Marker
@Component
class MarkedBean {
}

class MarkedChild extends MarkedBean {
}

@Retention(RetentionPolicy.RUNTIME)
@interface Tagged {
}

@Tagged
class TaggedBase {
}

/**
 * Likewise inherits Tagged only through TaggedBase.
 */
class TaggedChild extends TaggedBase {
}
