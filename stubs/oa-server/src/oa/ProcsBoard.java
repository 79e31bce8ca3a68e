/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the board, note, memo and resource screens.
 */
package oa;

import static oa.OaServer.*;

import java.util.Map;

final class ProcsBoard {
    private ProcsBoard() {
    }

    static void register(Map<String, Proc> p) {
    }
}
