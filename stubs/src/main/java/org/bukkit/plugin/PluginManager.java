// Stand-in for Paper's PluginManager: plug-ins and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Holds the plug-ins and calls event handlers: by priority LOWEST to MONITOR, in registration order
 * within a priority; an exception in a handler is printed and the next handler runs.
 */
public final class PluginManager {

    private record Handler(Listener listener, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled) {
    }

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /** Registers every public {@link EventHandler} method that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored here, even null, and private handler methods are not
        // found; Paper rejects a plug-in that is not enabled and also registers handlers declared
        // private in the listener class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.trySetAccessible();
            handlers.add(new Handler(listener, method, method.getParameterTypes()[0],
                    annotation.priority(), annotation.ignoreCancelled()));
        }
    }

    public void unregisterAll(Listener listener) {
        handlers.removeIf(handler -> handler.listener() == listener);
    }

    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            if (handler.type().isInstance(event)) {
                matching.add(handler);
            }
        }
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : matching) {
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                report(event, handler, e.getCause());
            } catch (ReflectiveOperationException | RuntimeException e) {
                report(event, handler, e);
            }
        }
    }

    private void report(Event event, Handler handler, Throwable failure) {
        server.print("Could not pass " + event.getClass().getSimpleName() + " to "
                + handler.listener().getClass().getName() + ": " + failure);
        failure.printStackTrace();
    }
}
