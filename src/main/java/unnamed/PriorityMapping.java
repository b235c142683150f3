/*
 * Maps three Priority constants to small integers and back. A static block fills the forward
 * HashMap, then builds the reverse SparseArray from it.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashMap;

public abstract class PriorityMapping {
    public static final HashMap<Priority, Integer> valueByPriority;
    public static final SparseArray<Priority> priorityByValue;

    static {
        priorityByValue = new SparseArray();
        valueByPriority = new HashMap();
        valueByPriority.put(Priority.DEFAULT, 0);
        valueByPriority.put(Priority.VERY_LOW, 1);
        valueByPriority.put(Priority.HIGHEST, 2);

        for (Priority priority : valueByPriority.keySet()) {
            // HashMap order is unspecified, so append may see keys out of order; SparseArray then
            // falls back to a sorted insert.
            priorityByValue.append(valueByPriority.get(priority), priority);
        }
    }

    public static int getValue(Priority priority) {
        Integer intValue = valueByPriority.get(priority);
        // Any other priority, including null, is reported as a missing mapping.
        if (intValue == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
        } else {
            return intValue;
        }
    }

    public static Priority getPriority(int value) {
        // Example: 1 gives VERY_LOW, while 5 has no entry and throws.
        Priority priority = priorityByValue.get(value);
        if (priority == null) {
            throw new IllegalArgumentException(StringFormatter.format(value, "Unknown Priority for value "));
        } else {
            return priority;
        }
    }
}
