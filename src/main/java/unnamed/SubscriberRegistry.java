/*
 * Turns a map from each Subscriber to its LifecycleEvent into the reverse lookup, one list of
 * subscribers per event, built once in the constructor. invokeSubscribers then calls each listed
 * subscriber's reflected method on a target, passing as many arguments as its callType asks for.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SubscriberRegistry {
    public final HashMap subscriberEvents;
    public final HashMap eventSubscribers;
    
    public SubscriberRegistry(final HashMap subscriberEvents) {
        this.subscriberEvents = subscriberEvents;
        this.eventSubscribers = new HashMap();
        // The given map is kept as it is. List order follows the HashMap's iteration order, and
        // because keys are unique each subscriber lands in exactly one list.
        for (final Map.Entry entry : (Set<Map.Entry>)subscriberEvents.entrySet()) {
            final LifecycleEvent eventName = (LifecycleEvent)entry.getValue();
            final HashMap eventSubscribers = this.eventSubscribers;
            List subscribers;
            if ((subscribers = (List)eventSubscribers.get(eventName)) == null) {
                subscribers = new ArrayList();
                eventSubscribers.put(eventName, subscribers);
            }
            subscribers.add((Subscriber)entry.getKey());
        }
    }
    
    public static void invokeSubscribers(final List list, final EventData eventData, final LifecycleEvent eventName, final Target target) {
        if (list == null) {
            return;
        }
        // Walks from last to first, so subscribers run in reverse of their list order; a callType
        // outside 0 to 2 makes no call.
        for (int i = list.size() - 1; i >= 0; --i) {
            final Subscriber subscriber = (Subscriber)list.get(i);
            try {
                final int callType = subscriber.callType;
                final Method method = subscriber.method;
                // callType is the number of arguments the observer method takes
                switch (callType) {
                    case 0: {
                        method.invoke(target, (Object[])null);
                        break;
                    }
                    case 1: {
                        method.invoke(target, eventData);
                        break;
                    }
                    case 2: {
                        method.invoke(target, eventData, eventName);
                        break;
                    }
                }
            }
            catch (final InvocationTargetException ex) {
                throw new RuntimeException("Failed to call observer method", ex.getCause());
            }
            catch (final IllegalAccessException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
