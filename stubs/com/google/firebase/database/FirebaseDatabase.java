/*
 * Replacement for the Firebase Realtime Database client, which can't be had here: one in-memory
 * tree for the whole process, shared by every screen and user. Listeners are called later on the
 * main thread, never inside the call that adds them, and again whenever the data they watch changes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The tree; a map is never changed once it is in the tree, so a snapshot can keep it. */
    private Map<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private long pushes;

    /**
     * Works here without an initialized FirebaseApp, unlike Firebase, which throws
     * IllegalStateException when no default app has been set up.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Push keys sort in the order they were made. */
    String pushKey() {
        // Keys come from a counter for the process here, unlike Firebase, whose push keys are
        // built from the time and random characters.
        return String.format("-P%018d", ++pushes);
    }

    Object get(String path) {
        return at(root, path);
    }

    /** The data at the path below node: null when there is none. */
    static Object at(Object node, String path) {
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object value) {
        Object changed = with(root, keys(path), 0, toData(value));
        root = changed instanceof Map ? (Map<String, Object>) changed : new TreeMap<String, Object>();
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.schedule();
        }
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** A copy of node with the value at keys[i..] replaced; null when nothing is left. */
    private static Object with(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = with(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            copy.remove(keys[i]);
        } else {
            copy.put(keys[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Objects are stored by their public fields and getters, numbers as Long or Double. */
    static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                // Annotations such as Exclude and PropertyName are not honoured here, unlike the
                // Firebase class mapper, which uses them to skip or rename properties.
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        map.put(field.getName(), field.get(value));
                    }
                }
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (start > 0 && name.length() > start && method.getParameterTypes().length == 0
                            && !Modifier.isStatic(method.getModifiers()) && !name.equals("getClass")) {
                        map.put(Character.toLowerCase(name.charAt(start)) + name.substring(start + 1), method.invoke(value));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't store " + value.getClass().getName() + ": " + e);
        }
        Map<String, Object> data = new TreeMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object child = toData(entry.getValue());
            if (child != null) {
                data.put(entry.getKey(), child);
            }
        }
        return data.isEmpty() ? null : data;
    }

    /** Reads stored data as the given type: String, Double, Long, Boolean, or a class by its fields. */
    static Object read(Object data, Class<?> type) {
        if (data == null) {
            return null;
        }
        if (type == Double.class || type == double.class) {
            return ((Number) data).doubleValue();
        }
        if (type == Long.class || type == long.class) {
            return ((Number) data).longValue();
        }
        if (type == String.class || type == Boolean.class || type == boolean.class || type == Object.class) {
            return data;
        }
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                try {
                    // Only public fields are filled here, unlike Firebase, which also fills a
                    // class through its setters.
                    Field field = type.getField((String) entry.getKey());
                    field.set(object, read(entry.getValue(), field.getType()));
                } catch (NoSuchFieldException e) {
                    // Like the real client, a stored child the class has no field for is skipped.
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't read " + type.getName() + ": " + e);
        }
    }

    /** Registers one of the two listeners; the other is null. */
    void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
        Registration registration = new Registration(query, valueListener, childListener, single);
        registrations.add(registration);
        registration.schedule();
    }

    /**
     * Every registration of the listener is dropped, whichever query it was added on, unlike
     * Firebase, which removes it only from the query the call is made on.
     */
    void unlisten(Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.valueListener == listener || registration.childListener == listener) {
                registrations.remove(registration);
            }
        }
    }

    private class Registration implements Runnable {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean single;
        boolean scheduled;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, boolean single) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.single = single;
        }

        void schedule() {
            if (!scheduled) {
                scheduled = true;
                new Handler(Looper.getMainLooper()).post(this);
            }
        }

        @Override
        public void run() {
            scheduled = false;
            if (!registrations.contains(this)) {
                return;
            }
            Object now = query.current();
            if (delivered && Objects.equals(now, last)) {
                return;
            }
            Object before = last;
            last = now;
            delivered = true;
            if (single) {
                registrations.remove(this);
            }
            // onChildMoved and onCancelled are never called here, unlike Firebase, which calls
            // onCancelled when a read is refused and onChildMoved when a child's place in the
            // order changes.
            if (valueListener != null) {
                valueListener.onDataChange(new DataSnapshot(query.ref(), now));
            } else {
                deliverChildren(childListener, children(before), children(now));
            }
        }

        private Map<?, ?> children(Object data) {
            return data instanceof Map ? (Map<?, ?>) data : new LinkedHashMap<>();
        }

        private void deliverChildren(ChildEventListener listener, Map<?, ?> before, Map<?, ?> now) {
            DatabaseReference ref = query.ref();
            for (Map.Entry<?, ?> entry : before.entrySet()) {
                if (!now.containsKey(entry.getKey())) {
                    listener.onChildRemoved(new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> entry : now.entrySet()) {
                String key = (String) entry.getKey();
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), entry.getValue());
                if (!before.containsKey(key)) {
                    listener.onChildAdded(snapshot, previous);
                } else if (!entry.getValue().equals(before.get(key))) {
                    listener.onChildChanged(snapshot, previous);
                }
                previous = key;
            }
        }
    }
}
