/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the web digest, bulletin, blog, news, headline, info centre and section screens.
 */
package oa;

import static oa.OaServer.*;

import java.util.Map;

final class ProcsWeb {
    private ProcsWeb() {
    }

    static void register(Map<String, Proc> p) {
    }
}
