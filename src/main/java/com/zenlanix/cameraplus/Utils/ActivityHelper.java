/*
 * Keeps a process-wide list of activities so other code can find one by class name or finish them
 * in bulk. Activities register with addToStack and unregister with removeFromStack. FinishAll
 * finishes every entry and empties the list. finishStore finishes only the app's own package and
 * leaves the list as it is.
 */
package com.zenlanix.cameraplus.Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelper {
    /**
     * Holds strong references in insertion order until an activity is removed or FinishAll clears
     * the list.
     */
    private static List<Activity> sActivityList = new ArrayList<>();

    public static void addToStack(Activity activity) {
        // The duplicate check keeps each activity in the list at most once, so a single
        // removeFromStack call fully unregisters it.
        if (!sActivityList.contains(activity)) {
            sActivityList.add(activity);
        }
    }

    public static void removeFromStack(Activity activity) {
        sActivityList.remove(activity);
    }

    public static void FinishAll() {
        if (sActivityList.size() > 0) {
            for (Activity activity : sActivityList) {
                // Activities that are already finishing are skipped, so finish() is not called
                // twice on them.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }

            sActivityList.clear();
        }
    }

    public static Activity findActivity(String name) {
        if (sActivityList.size() > 0) {
            for (Activity activity : sActivityList) {
                // Matches the fully qualified class name, such as "a.b.FooActivity", not the
                // simple name. The first match in insertion order wins, and null is returned when
                // nothing matches.
                if (activity != null && activity.getClass().getName().equals(name)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Unlike FinishAll, this finishes only activities whose class is under the
     * com.zenlanix.cameraplus package and leaves the list intact.
     */
    public static void finishStore(){
        if (sActivityList.size() > 0) {
            for (Activity activity : sActivityList) {
                if (activity != null && activity.getClass().getName().startsWith("com.zenlanix.cameraplus")
                        && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public static boolean isEmpty(){
        return sActivityList.isEmpty();
    }
}
