package com.evrelin.util;

/**
 * 操作被取消时抛出的异常
 *
 */
public class CancelledException extends Exception{
}
