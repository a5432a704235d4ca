// Stands in for the native SSH engine's session manager (not available here): it keeps the ids of
// the port-forwarding sessions the app registered (none until a tunnel starts) and disconnects them.
package com.crystalnix.termius.libtermius.wrappers;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private final List<Integer> pfSessionIds = new ArrayList<>();

    public static SessionManager getInstance() {
        return instance;
    }

    public synchronized void addPFSession(int id) {
        pfSessionIds.add(id);
    }

    public synchronized List<Integer> getPFSessionsIds() {
        return new ArrayList<>(pfSessionIds);
    }

    public synchronized void disconnectPFSession(long id) {
        pfSessionIds.remove(Integer.valueOf((int) id));
    }
}
