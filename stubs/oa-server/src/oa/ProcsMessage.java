/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the message, group and SMS screens.
 */
package oa;

import static oa.OaServer.*;

import java.util.Map;

final class ProcsMessage {
    private ProcsMessage() {
    }

    static void register(Map<String, Proc> p) {
    }
}
