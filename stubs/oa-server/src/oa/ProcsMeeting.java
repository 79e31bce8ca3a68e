/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the meeting, topic and task screens.
 */
package oa;

import static oa.OaServer.*;

import java.util.Map;

final class ProcsMeeting {
    private ProcsMeeting() {
    }

    static void register(Map<String, Proc> p) {
    }
}
