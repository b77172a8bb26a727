package com.calnelor.stubs.oqsengine;

import com.calnelor.ultraman.oqsengine.sdk.command.SingleCreateCmd;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleDeleteCmd;
import com.calnelor.ultraman.oqsengine.sdk.command.SingleUpdateCmd;

import io.vavr.control.Either;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the entity store's command entry: create, update and delete of an entity code as
 * {@link SingleCreateCmd}, {@link SingleUpdateCmd} and {@link SingleDeleteCmd}, through
 * {@link EntityCommandDispatcher}. A Right answer is {@code 200 {"result": …}}, a Left one
 * {@code 400 {"message": …}}.
 */
@RestController
public class EntityCommandController {

    private final EntityCommandDispatcher dispatcher;

    public EntityCommandController(EntityCommandDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @PostMapping("/oqs/entities/{code}")
    public ResponseEntity<Map<String, Object>> create(@PathVariable("code") String code,
                                                      @RequestBody Map<String, Object> body) {
        return answer(dispatcher.dispatch(new SingleCreateCmd(metaData(code), body)));
    }

    @PutMapping("/oqs/entities/{code}/{id}")
    public ResponseEntity<Map<String, Object>> update(@PathVariable("code") String code, @PathVariable("id") Long id,
                                                      @RequestBody Map<String, Object> body) {
        Map<String, Object> values = new HashMap<>(body);
        values.put("id", id);
        return answer(dispatcher.dispatch(new SingleUpdateCmd(metaData(code), values)));
    }

    @DeleteMapping("/oqs/entities/{code}/{id}")
    public ResponseEntity<Map<String, Object>> delete(@PathVariable("code") String code, @PathVariable("id") Long id) {
        return answer(dispatcher.dispatch(new SingleDeleteCmd(metaData(code), id)));
    }

    private static Map<String, Object> metaData(String code) {
        return Collections.singletonMap("code", code);
    }

    private static ResponseEntity<Map<String, Object>> answer(Either<String, ?> answer) {
        return answer.isRight()
                ? ResponseEntity.ok(Collections.singletonMap("result", answer.get()))
                : ResponseEntity.badRequest().body(Collections.singletonMap("message", answer.getLeft()));
    }
}
