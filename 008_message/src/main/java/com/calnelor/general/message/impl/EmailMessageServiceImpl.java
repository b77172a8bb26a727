/*
 * Sends one email request per call to the gateway's tenant email endpoint. send builds the URL
 * from gateUrl and the tenant id, puts the provider's token in a header, and copies subject,
 * content, attachments and template code into an EmailRequest. It wraps each receiver string in a
 * Receiver, posts JSON and maps the body's code and desc into a CommonResponse. Any exception
 * becomes a failed response.
 */
package com.calnelor.general.message.impl;

import com.calnelor.general.message.MessageProvider;
import com.calnelor.general.message.MessageService;
import com.calnelor.general.message.contants.ConfigConstants;
import com.calnelor.general.message.enums.SendType;
import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.general.message.model.EmailRequest;
import com.calnelor.general.message.model.MessageContext;

import java.util.Map;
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
 * @Description EmailMessageServiceImpl 发送邮件
 **/
public class EmailMessageServiceImpl implements MessageService {

    private static final Logger log = LoggerFactory.getLogger(EmailMessageServiceImpl.class);

    /**
     * Filled with gateUrl and then the tenant id; for example, "gw" and 42 give
     * "gw/api/42/message/v1/email".
     */
    private final String requestUrl = "%s/api/%s/message/v1/email";

    private MessageProvider messageProvider;

    private String gateUrl;

    private Long appId;

    public EmailMessageServiceImpl(MessageProvider messageProvider,String gateUrl,Long appId) {
        this.messageProvider = messageProvider;
        this.gateUrl = gateUrl;
        this.appId = appId;
    }

    @Override
    public CommonResponse send(MessageContext messageContext) {

        try {

            String emailApi = String.format(requestUrl, gateUrl, messageContext.getTenantId());

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            // The token is fetched once for each send, so a failure to get it is caught below and
            // reported as a failed send.
            headers.set(ConfigConstants.X_APP_TOKEN, messageProvider.getToken());

            EmailRequest.EmailRequestBuilder requestBuilder = EmailRequest.builder()
                    .tenantId(messageContext.getTenantId())
                    .subject(messageContext.getSubject())
                    .content(messageContext.getContent())
                    .attachments(messageContext.getAttachments())
                    .templateCode(messageContext.getTemplateCode());

            // A null appId leaves the field unset instead of sending an explicit value.
            Optional.ofNullable(appId).ifPresent(requestBuilder::appId);

            // A null receiver list skips the field. The factory already rejects empty lists, so
            // this only matters when send is called directly.
            Optional.ofNullable(messageContext.getReceiverList())
                    .ifPresent(receivers -> requestBuilder.receiverList(receivers.stream().map(item -> {
                        EmailRequest.Receiver receiver = new EmailRequest.Receiver();
                        receiver.setReceiver(item);
                        return receiver;
                    }).collect(Collectors.toList())))
            ;

            HttpEntity<EmailRequest> request = new HttpEntity<>(requestBuilder.build(), headers);

            ResponseEntity<Map> response = messageProvider.getRestTemplate().exchange(emailApi, HttpMethod.POST, request, Map.class);

            // A null body or a missing code gives the Fail code; desc may then be null.
            return Optional.ofNullable(response)
                    .map(r -> CommonResponse.from(MapUtils.getInteger(r.getBody(), ConfigConstants.CODE, CommonResponse.Fail), MapUtils.getString(r.getBody(), ConfigConstants.DESC)))
                    .orElse(CommonResponse.failed("发送邮件失败:返回结果空"))
                    ;
        } catch (Exception e) {
            // Failures from the token lookup, the URL building and the HTTP call all land here,
            // and the response text carries the exception message.
            log.error("发送邮件失败", e);
            return CommonResponse.failed(String.format("发送邮件失败:%s", e.getMessage()));
        }
    }

    @Override
    public boolean isAccept(SendType sendType) {
        return SendType.Email.equals(sendType);
    }
}
