/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the mail screens.
 */
package oa;

import static oa.OaServer.*;

import java.util.Map;

final class ProcsMail {
    private ProcsMail() {
    }

    static void register(Map<String, Proc> p) {
    }
}
