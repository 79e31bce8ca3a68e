/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the schedule, to-do, care and others' work screens.
 */
package oa;

import static oa.OaServer.*;

import java.util.Map;

final class ProcsSchedule {
    private ProcsSchedule() {
    }

    static void register(Map<String, Proc> p) {
    }
}
