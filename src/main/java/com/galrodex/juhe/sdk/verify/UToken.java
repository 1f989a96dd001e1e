package com.galrodex.juhe.sdk.verify;

/**
 * The signed-in user as the game sees it, built from the Dod login (there is no verify server):
 * channel user id and unique user id are the Dod uin, token is the Dod session token.
 */
public class UToken {

    private final String channelUserId;
    private final String token;
    private final String uniqueUserId;

    public UToken(String channelUserId, String token, String uniqueUserId) {
        this.channelUserId = channelUserId;
        this.token = token;
        this.uniqueUserId = uniqueUserId;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public String getToken() {
        return token;
    }

    public String getUniqueUserId() {
        return uniqueUserId;
    }
}
