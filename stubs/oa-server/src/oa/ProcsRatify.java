/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the approval, work evaluation and sign-up approval screens.
 */
package oa;

import static oa.OaServer.*;

import java.util.Map;

final class ProcsRatify {
    private ProcsRatify() {
    }

    static void register(Map<String, Proc> p) {
    }
}
