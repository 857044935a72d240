/** Stand-in for xUtils 2 (not served by any registry): a failed HTTP request: an error status or an I/O failure. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
