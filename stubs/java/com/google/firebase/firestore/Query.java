/*
 * Runs equality filters, orderings and a limit over one collection's documents in memory. Unlike
 * the Firestore SDK, it has no other filter operators, no one-argument orderBy and no cursors, and
 * its snapshot listeners are never handed an error.
 */
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the Firestore replacement (stubs/): a query over one collection's documents, with the
 * equality filters, orderings and limit the app uses. As on the server, ordering by a field leaves
 * out documents without that field, values of different types order null < booleans < numbers <
 * dates < strings, ties go by document id, and an unordered query comes in document-id order.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    private static final class Filter {
        final String field;
        final Object value;

        Filter(String field, Object value) {
            this.field = field;
            this.value = value;
        }
    }

    private static final class Order {
        final String field;
        final Direction direction;

        Order(String field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;
    private final List<Order> orders;
    final long limit;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters, List<Order> orders, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(new Filter(field, FirebaseFirestore.toStored(value, new Date())));
        return new Query(firestore, collectionPath, more, orders, limit);
    }

    public Query orderBy(String field, Direction direction) {
        List<Order> more = new ArrayList<>(orders);
        more.add(new Order(field, direction));
        return new Query(firestore, collectionPath, filters, more, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        return new Query(firestore, collectionPath, filters, orders, limit);
    }

    /**
     * The query runs at once on the calling thread, and the Task is already complete when it is
     * returned. The SDK's get() instead completes later, with a snapshot from the server or the
     * cache.
     */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(firestore.run(this)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.register(new SnapshotRegistration<>(firestore, new SnapshotRegistration.Source<QuerySnapshot>() {
            @Override
            public QuerySnapshot take() {
                return new QuerySnapshot(firestore.run(Query.this));
            }

            @Override
            public Object contentOf(QuerySnapshot snapshot) {
                return snapshot.content();
            }
        }, listener));
    }

    /** As addSnapshotListener, and the listener is removed when the activity stops. */
    public ListenerRegistration addSnapshotListener(final Activity activity, EventListener<QuerySnapshot> listener) {
        final ListenerRegistration registration = addSnapshotListener(listener);
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity stopped) {
                if (stopped == activity) {
                    registration.remove();
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                onActivityStopped(destroyed);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        return registration;
    }

    boolean matches(Map<String, Object> fields) {
        for (Filter filter : filters) {
            if (!FirebaseFirestore.hasField(fields, filter.field)
                    || !FirebaseFirestore.valuesEqual(FirebaseFirestore.fieldOf(fields, filter.field), filter.value)) {
                return false;
            }
        }
        for (Order order : orders) {
            if (!FirebaseFirestore.hasField(fields, order.field)) {
                return false;
            }
        }
        return true;
    }

    void sort(List<QueryDocumentSnapshot> documents) {
        final Direction last = orders.isEmpty() ? Direction.ASCENDING : orders.get(orders.size() - 1).direction;
        Collections.sort(documents, (a, b) -> {
            for (Order order : orders) {
                int c = FirebaseFirestore.compareValues(a.get(order.field), b.get(order.field));
                if (c != 0) {
                    return order.direction == Direction.DESCENDING ? -c : c;
                }
            }
            int c = a.getId().compareTo(b.getId());
            return last == Direction.DESCENDING ? -c : c;
        });
    }
}
