// Stand-in for AndroidEventBus's EventBus: hands each posted event to the @Subscriber methods whose
// tag matches and whose one parameter takes it, on the main looper; keeps sticky events.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();
    // Each entry is {event, tag}.
    private final List<Object[]> stickyEvents = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscribers.containsKey(subscriber)) return;
        List<Method> methods = new ArrayList<>();
        // The framework's own classes declare no subscribers.
        for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("android"); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Object[]> stickies;
        synchronized (this) {
            stickies = new ArrayList<>(stickyEvents);
        }
        for (Object[] sticky : stickies) {
            deliver(subscriber, sticky[0], (String) sticky[1]);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event, String tag) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.keySet());
        }
        for (Object subscriber : targets) {
            deliver(subscriber, event, tag);
        }
    }

    public void postSticky(Object event, String tag) {
        synchronized (this) {
            removeStickyEvent(event.getClass(), tag);
            stickyEvents.add(new Object[]{event, tag});
        }
        post(event, tag);
    }

    public synchronized void removeStickyEvent(Class<?> type, String tag) {
        stickyEvents.removeIf(sticky -> sticky[0].getClass() == type && sticky[1].equals(tag));
    }

    private void deliver(Object subscriber, Object event, String tag) {
        List<Method> methods;
        synchronized (this) {
            methods = subscribers.get(subscriber);
        }
        if (methods == null) return;
        for (Method method : methods) {
            Class<?> type = method.getParameterTypes()[0];
            // A primitive parameter takes its boxed type, the class of an array's default element.
            if (type.isPrimitive()) type = Array.get(Array.newInstance(type, 1), 0).getClass();
            if (!method.getAnnotation(Subscriber.class).tag().equals(tag) || !type.isInstance(event)) continue;
            Runnable call = () -> invoke(subscriber, method, event);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                call.run();
            } else {
                mainHandler.post(call);
            }
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        synchronized (this) {
            if (!subscribers.containsKey(subscriber)) return;
        }
        try {
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // A subscriber's exception comes back out of post or registerSticky, wrapped in a
            // RuntimeException; AndroidEventBus instead catches it and prints the stack trace, so
            // the poster carries on.
            throw new RuntimeException(e.getCause());
        }
    }
}
