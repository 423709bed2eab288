/*
 * Generic wrapper for an interface call result, carrying an error flag, server message, numeric
 * code and payload. The no-argument constructor yields a response that reports failure with the
 * NETWORK_ERROR code until fields are set.
 */
package com.evrelin.entity;

import com.evrelin.constants.ErrorCode;

public class Response<Entity> {
    /**
     * true 接口获取失败
     * false 成功
     */
    public Boolean hasError = true;
    /**
     * 服务器返回的错误
     */
    public String errorMsg;
    public Long code = ErrorCode.NETWORK_ERROR.value();
    public Entity data;

    public Response() {
    }

    /**
     * @param hasError 接口是否获取失败
     * @param code     错误代码
     */
    public Response(Boolean hasError, Long code) {
        this.hasError = hasError;
        this.code = code;
    }

    public Response(Boolean hasError, Long code, Entity data) {
        this.hasError = hasError;
        this.code = code;
        this.data = data;
    }
}
