// Stand-in for the com.ypy.eventbus event bus; hands on to greenrobot EventBus 2.4.0, whose naming rule
// delivers an event to a subscriber's public onEventMainThread(EventType) method on the main thread.
package com.ypy.eventbus;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus(de.greenrobot.event.EventBus.getDefault());

    private final de.greenrobot.event.EventBus bus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
