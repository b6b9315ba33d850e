package com.talbemex.hyuvms.business.cloudmessage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 个推透传消息体, read with Jackson: the alarm info text and its extra part
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetuiMessageJson {
    private String message;
    private String ext;

    public String getMessage() {
        return message;
    }

    public String getExt() {
        return ext;
    }
}
