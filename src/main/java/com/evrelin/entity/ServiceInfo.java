/*
 * Plain holder for the service open state, closing message and notice text.
 */
package com.evrelin.entity;

public class ServiceInfo {
    public String isOpen;
    public String closeMsg;
    public String notice;
}
