/*
 * Local blacklist keyed by model name, each mapped to its manufacturer, seeded with one pair.
 */
package com.dranorix.peertopeer.client;

import java.util.HashMap;

class BlacklistMap extends HashMap<String, String> {
    BlacklistChecker owner;

    BlacklistMap(final BlacklistChecker owner) {
        this.owner = owner;
        this.put("C3000i", "ChangHong");
    }
}
