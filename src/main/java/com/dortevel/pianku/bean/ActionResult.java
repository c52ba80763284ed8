/*
 * Carries the message text of one reply; nothing here sets msg, so it is filled only by whatever
 * parses the reply.
 */
package com.dortevel.pianku.bean;

/**
 * Reply of the API server's write calls; on a 406 its msg is shown to the user.
 */
public class ActionResult {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
