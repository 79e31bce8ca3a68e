/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the address book, settings, organisation and CRM screens.
 */
package oa;

import static oa.OaServer.*;

import java.util.Map;

final class ProcsConfig {
    private ProcsConfig() {
    }

    static void register(Map<String, Proc> p) {
    }
}
