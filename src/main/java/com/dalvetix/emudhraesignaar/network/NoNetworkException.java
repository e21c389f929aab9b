/*
 * IOException for missing connectivity, so OkHttp callers get it as an ordinary I/O failure;
 * getMessage builds its text on each call.
 */
package com.dalvetix.emudhraesignaar.network;

import com.dalvetix.emudhraesignaar.models.response.status.StatusValueResult;

import java.io.IOException;

public class NoNetworkException extends IOException {
    @Override
    public String getMessage(){
        return StatusValueResult.xorDecode("");
    }
}
