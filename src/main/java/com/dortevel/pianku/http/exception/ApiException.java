/*
 * An IOException that also carries an integer code beside its message.
 */
package com.dortevel.pianku.http.exception;

import java.io.IOException;

public class ApiException extends IOException {

    int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }

}
