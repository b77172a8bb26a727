/*
 * Routes a send request to a MessageService bean chosen by SendType. Each call looks up the
 * MessageService beans, picks the first whose isAccept returns true, checks the receiver list and
 * then delegates. Problems found here come back as CommonResponse.failed results, not as
 * exceptions.
 */
package com.calnelor.general.message;

import com.calnelor.general.message.enums.SendType;
import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.general.message.model.MessageContext;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description MessageFactory
 **/
@Service
public class MessageFactory {

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * send message
     *
     * @param sendType
     * @param messageContext
     * @return
     */
    public CommonResponse send(SendType sendType, MessageContext messageContext) {

        // Looked up on every call, so any MessageService bean in the context is seen. If two beans
        // accept the same type, the first in this map's iteration order wins.
        Map<String, MessageService> messageServiceMap = applicationContext.getBeansOfType(MessageService.class);
        if (MapUtils.isEmpty(messageServiceMap)) {
            return CommonResponse.failed("No suitable MessageService");
        }
        // For example, Sms passes over the email service and matches the SMS one, while a null
        // type matches neither of the two services shown.
        Optional<MessageService> serviceOptional = messageServiceMap.values().stream().filter(r -> r.isAccept(sendType)).findFirst();
        if (serviceOptional.isPresent()) {

            // Checked only after a service matches, so an unknown type reports no service even
            // when the receivers are empty.
            if (CollectionUtils.isEmpty(messageContext.getReceiverList())) {
                return CommonResponse.failed("receiver is not empty");
            }

            return serviceOptional.get().send(messageContext);
        }
        return CommonResponse.failed(String.format("No suitable MessageService For %s", sendType));
    }


}
