// Stand-in for Forge's EventBus: hands each posted event to the listeners of its type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Map.Entry<Class<?>, Consumer<Event>>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), listener);
    }

    // Registers the static @SubscribeEvent methods of a subscriber class.
    @Override
    public void register(Object target) {
        // An object instance fails this cast; Forge would register its instance methods.
        for (Method method : ((Class<?>) target).getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            method.setAccessible(true);
            add(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException failed) {
                    throw failed.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(failed.getCause());
                } catch (IllegalAccessException failed) {
                    throw new IllegalStateException(failed);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void add(Class<?> eventType, Consumer<?> listener) {
        if (eventType == null || !Event.class.isAssignableFrom(eventType)) {
            throw new IllegalArgumentException("Listener for a non-event type " + eventType);
        }
        listeners.add(Map.entry(eventType, (Consumer<Event>) listener));
    }

    @Override
    public boolean post(Event event) {
        for (Map.Entry<Class<?>, Consumer<Event>> listener : listeners) {
            if (listener.getKey().isInstance(event)) {
                // Runs in the order added, even once cancelled; Forge sorts by priority and skips
                // cancelled events for listeners not set to receive them.
                listener.getValue().accept(event);
            }
        }
        return event.isCanceled();
    }

    public void clear() {
        listeners.clear();
    }
}
