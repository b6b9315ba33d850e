// Stand-in for the cloud stream SDK's client factory EZStreamClientManager: keeps the stream tokens; one shared manager.
package com.ezviz.stream;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class EZStreamClientManager {
    private static EZStreamClientManager instance;
    private final Deque<String> tokens = new ArrayDeque<>();

    public static synchronized EZStreamClientManager create(Object context) {
        if (instance == null) instance = new EZStreamClientManager();
        return instance;
    }

    public EZStreamClient createClient(InitParam p) {
        return new EZStreamClient(this, p);
    }

    public synchronized void setTokens(String[] t) {
        tokens.clear();
        if (t != null) for (String s : Arrays.asList(t)) if (s != null && !s.isEmpty()) tokens.add(s);
    }

    /** each stream start spends one token; null when none is left */
    synchronized String takeToken() {
        return tokens.poll();
    }
}
