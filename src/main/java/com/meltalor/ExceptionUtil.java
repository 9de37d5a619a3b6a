/*
 * Joins code and message with a colon: 3001 and "bad page" give "3001:bad page".
 */
package com.meltalor;

/**
 * 构造上报统计的异常：带错误码和描述
 */
public class ExceptionUtil {
    public static Throwable constructException(int errorCode, String message) {
        return new Exception(errorCode + ":" + message);
    }
}
