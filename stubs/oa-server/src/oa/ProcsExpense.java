/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the expense screens.
 */
package oa;

import static oa.OaServer.*;

import java.util.Map;

final class ProcsExpense {
    private ProcsExpense() {
    }

    static void register(Map<String, Proc> p) {
    }
}
