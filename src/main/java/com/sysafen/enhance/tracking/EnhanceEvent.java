/*
 * Sends each tracked event to every registered observer through one shared instance. Observers are
 * called in the order they were added, on the caller's thread.
 */
package com.sysafen.enhance.tracking;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the events that Enhance tracks to every SDK connector that observes them.
 */
public class EnhanceEvent {
    public interface EnhanceEventObserver {
        void logEvent(String event, String stringParam1, String stringParam2,
                      String intParam1AsString, String intParam2AsString);
    }

    private static final EnhanceEvent s_instance = new EnhanceEvent();

    /**
     * Copy-on-write lets observers join while logEvent() is looping. Each loop walks a snapshot,
     * so an observer added during a loop gets only later events. An observer added twice is called
     * twice.
     */
    private final List<EnhanceEventObserver> m_observers = new CopyOnWriteArrayList<>();

    public static EnhanceEvent getInstance() {
        return s_instance;
    }

    public void addObserver(EnhanceEventObserver observer) {
        m_observers.add(observer);
    }

    public void logEvent(String event, String stringParam1, String stringParam2,
                         String intParam1AsString, String intParam2AsString) {
        for (EnhanceEventObserver observer : m_observers) {
            observer.logEvent(event, stringParam1, stringParam2, intParam1AsString, intParam2AsString);
        }
    }
}
