/*
 * Stand-in for Google's InstanceID, which no registry here serves: the push token is a random one,
 * kept until it is deleted. No push server is asked.
 */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static String token;

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        token = null;
    }
}
