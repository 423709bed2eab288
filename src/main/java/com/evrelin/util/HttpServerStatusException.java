/*
 * Checked exception carrying an HTTP status code and response text, both set in the constructor
 * and changeable through setters.
 */
package com.evrelin.util;

/**
 * 服务器状态异常
 *
 */
public class HttpServerStatusException extends Exception {
    
	/**
	 * Fixed serialization version for this Exception subclass.
	 */
	private static final long serialVersionUID = 1L;
	private int statusCode;
    private String responseTxt;

    public HttpServerStatusException(int code,String txt){
        this.setStatusCode(code);
        this.setResponseTxt(txt);
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setResponseTxt(String responseTxt) {
        this.responseTxt = responseTxt;
    }

    public String getResponseTxt() {
        return responseTxt;
    }
}
