/*
 * Turns a failed Feign response into MyFeignException using the code, message and result fields of
 * its JSON body. It falls back to code 500 and a generic message when the body cannot be read.
 */
package com.calnelor.general.okhttp.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calnelor.general.okhttp.exception.MyFeignException;

import feign.Response;
import feign.Util;
import feign.codec.ErrorDecoder;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;

/**
 * FeignErrorDecoder
 *
 * 对非200响应，解析响应体中的code、message、result并封装为MyFeignException。
 */
@Slf4j
public class FeignErrorDecoder implements ErrorDecoder {
    final ObjectMapper objectMapper = new ObjectMapper();
    @Override
    public Exception decode(String methodKey, Response response) {
        String code = "500";
        String message = "远程接口调用异常";
        String result = "";
        // A status of exactly 200 skips the body and returns an exception with the default values.
        if(response.status() != HttpStatus.OK.value()) {
            try {
                String body = Util.toString(response.body().asReader());
                JsonNode jsonNode = objectMapper.readTree(body);
                if(jsonNode != null) {
                    code = jsonNode.get("code").asText();
                    message = jsonNode.get("message").asText();
                    result = jsonNode.get("result").asText();
                }
            }catch(Exception e) {
                log.error("FeignErrorDecoder异常", e);
            }
        }
        return new MyFeignException(code, message,result);
    }
}
