/*
 * Generic in data, so each call picks T; success is boxed and may be null.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

/**
 * The backend's envelope: {success, code, codeMsg, data}.
 */
@Data
public class JsonRootBean<T> {
    private Boolean success;
    private int code;
    private String codeMsg;
    private T data;
}
