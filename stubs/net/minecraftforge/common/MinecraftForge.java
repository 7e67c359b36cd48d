// Stand-in for Forge's MinecraftForge and its event bus: listeners in the order added; a canceled event
// skips the later ones.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();

    public static final class EventBus {
        private final List<Consumer<Event>> listeners = new ArrayList<>();

        /**
         * Priority and receiveCanceled are ignored here, unlike Forge, which sorts by priority and
         * still calls receiveCanceled listeners after a cancel.
         */
        public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type,
                                                  Consumer<T> listener) {
            listeners.add(e -> {
                if (type.isInstance(e)) listener.accept(type.cast(e));
            });
        }

        /** True when a listener canceled the event. */
        public boolean post(Event event) {
            for (Consumer<Event> l : listeners) if (!event.isCanceled()) l.accept(event);
            return event.isCanceled();
        }
    }
}
