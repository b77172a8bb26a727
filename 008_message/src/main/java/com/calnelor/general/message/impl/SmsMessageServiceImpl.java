/*
 * Sends one SMS request per receiver to the gateway's tenant SMS endpoint and folds the results
 * into one response. send prepares the URL, the headers and a builder holding tenant id, content
 * and app id. execute then sets the mobile on that shared builder, posts, and returns an
 * ErrorMessage for a failed receiver or null on success. The number of errors compared with the
 * number of receivers decides between failure, partial success and success.
 */
package com.calnelor.general.message.impl;

import com.calnelor.general.message.MessageProvider;
import com.calnelor.general.message.MessageService;
import com.calnelor.general.message.contants.ConfigConstants;
import com.calnelor.general.message.enums.SendType;
import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.general.message.model.ErrorMessage;
import com.calnelor.general.message.model.MessageContext;
import com.calnelor.general.message.model.SmsRequest;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * @Description SmsMessageServiceImpl
 **/
public class SmsMessageServiceImpl implements MessageService {

    private static final Logger log = LoggerFactory.getLogger(SmsMessageServiceImpl.class);

    private final String requestUrl = "%s/api/%s/message/v1/sms";

    private MessageProvider messageProvider;

    private String gateUrl;

    private Long appId;

    public SmsMessageServiceImpl(MessageProvider messageProvider,String gateUrl,Long appId) {
        this.messageProvider = messageProvider;
        this.gateUrl = gateUrl;
        this.appId = appId;
    }

    @Override
    public CommonResponse send(MessageContext messageContext) {

        try {

            String smsApi = String.format(requestUrl, gateUrl, messageContext.getTenantId());

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.set(ConfigConstants.X_APP_TOKEN, messageProvider.getToken());

            // One builder serves every receiver, and execute overwrites mobile before each build.
            // Because of this, the stream below must stay sequential.
            SmsRequest.SmsRequestBuilder requestBuilder = SmsRequest.builder()
                    .tenantId(messageContext.getTenantId())
                    .content(messageContext.getContent());

            Optional.ofNullable(appId).ifPresent(requestBuilder::appId);

            // A null receiver list throws here and ends in the catch below as a failed response.
            List<ErrorMessage> errorList = messageContext.getReceiverList().stream()
                    .map(receiver -> execute(smsApi, receiver, requestBuilder, headers))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());


            // For example, with 3 receivers, 3 errors give Fail with the list, 1 error gives ok
            // (partial failure) with the list, and 0 errors give ok (success).
            return Optional.ofNullable(errorList)
                    .filter(r -> !r.isEmpty())
                    .map(r -> {

                        if (errorList.size() == messageContext.getReceiverList().size()) {
                            return CommonResponse.from(CommonResponse.Fail, "发送短信失败", errorList);
                        }else{
                            return CommonResponse.ok("发送短信部分失败", errorList);
                        }


                    })
                    .orElse(CommonResponse.ok("发送短信成功"))
                    ;
        } catch (Exception e) {
            log.error("发送短信失败", e);
            // The exception message alone is returned, without a per-receiver list. An exception
            // for one receiver also stops the receivers after it.
            return CommonResponse.failed(e.getMessage());
        }
    }

    /**
     * Returns null on success, so the caller's nonNull filter keeps only the failures.
     */
    private ErrorMessage execute(String smsApi, String receiver, SmsRequest.SmsRequestBuilder requestBuilder, HttpHeaders headers) {

        requestBuilder.mobile(receiver);

        HttpEntity<SmsRequest> request = new HttpEntity<>(requestBuilder.build(), headers);

        ResponseEntity<Map> response = messageProvider.getRestTemplate().exchange(smsApi, HttpMethod.POST, request, Map.class);

        if (null == response) {
            return ErrorMessage.builder()
                    .receiver(receiver)
                    .message("返回结果空")
                    .build();
        }

        // A null body gives null for both code and desc.
        Map bodyMap = response.getBody();
        Integer code = MapUtils.getInteger(bodyMap, ConfigConstants.CODE);
        String desc = MapUtils.getString(bodyMap, ConfigConstants.DESC);

        // Success needs a code that is present and differs from Fail. A missing code counts as a
        // failure, with desc as the message.
        if (null != code && !CommonResponse.Fail.equals(code)) {
            return null;
        }
        return ErrorMessage.builder()
                .receiver(receiver)
                .message(desc)
                .build();
    }

    @Override
    public boolean isAccept(SendType sendType) {
        return SendType.Sms.equals(sendType);
    }


}
