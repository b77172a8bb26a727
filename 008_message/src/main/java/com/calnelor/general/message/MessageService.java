package com.calnelor.general.message;

import com.calnelor.general.message.enums.SendType;
import com.calnelor.general.message.model.CommonResponse;
import com.calnelor.general.message.model.MessageContext;

/**
 * @Description MessageService
 **/
public interface MessageService {

    /**
     * send message
     *
     * @param messageContext
     */
    CommonResponse send(MessageContext messageContext);

    /**
     * is accept
     *
     * @param sendType
     * @return
     */
    boolean isAccept(SendType sendType);


}
