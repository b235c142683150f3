/*
 * Stand-in for androidx.lifecycle's ProcessLifecycleOwner (the app calls its private members by
 * R8 names that no published jar has): the counts of started and resumed activities, the flags of
 * the events sent and the registry that the delayed pause and stop (JobDispatcher) work on.
 */
package androidx.lifecycle;

import unnamed.LifecycleEventRegistry;

public class ProcessLifecycleOwner {
    public static final ProcessLifecycleOwner newInstance = new ProcessLifecycleOwner();

    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleEventRegistry registry = new LifecycleEventRegistry();
}
