/*
 * Turns UI interactions into events named after the EventType constants and sends them through
 * ContextSdk.tagEventObj. The sensitive set is static, so a view marked through one tracker is
 * skipped by every tracker. The set holds views weakly, so a view drops out once it is collected.
 * track adds parameters only for what it was given: the screen name, the tracked view's fields and
 * the start and end points.
 */
package velverix.analytics.tracking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import velverix.activitysdk.ContextSdk;

/**
 * Records touches, swipes and screens as events. Views marked sensitive are never tracked.
 */
public class ViewTracker {
    public static boolean enabled = true;
    /**
     * Weak keys keep marked views from being held alive, and the synchronized wrapper lets threads
     * mark and check at once.
     */
    private static final Set<View> sensitiveViews = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<View, Boolean>()));

    public enum EventType {
        NO_Event, Touch_Event, Scroll_Up_Event, Scroll_Down_Event, Scroll_Left_Event, Scroll_Right_Event, Screen_Create_Event
    }

    public void markSensitive(View view) {
        sensitiveViews.add(view);
    }

    public void unmarkSensitive(View view) {
        sensitiveViews.remove(view);
    }

    /**
     * The tracked view and the points may be null.
     */
    public void track(View view, EventType type, ContextSdk.TrackedView tracked, Point start, Point end,
                      Activity activity, Context context) {
        // A null view skips the sensitivity check and is tracked.
        if (view != null && sensitiveViews.contains(view)) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (activity != null) {
            params.put("screen", activity.getLocalClassName());
        }
        if (tracked != null) {
            params.put("type", tracked.type);
            params.put("id", tracked.id);
            params.put("name", tracked.name);
            params.put("w", tracked.width);
            params.put("h", tracked.height);
            params.put("px", tracked.pixelX);
            params.put("py", tracked.pixelY);
            params.put("pw", tracked.pixelWidth);
            params.put("ph", tracked.pixelHeight);
            if (tracked.elements != null) {
                // The elements travel as their toString text, not as structured data.
                params.put("arr", tracked.elements.toString());
            }
        }
        if (start != null) {
            // A swipe from (10,20) to (10,300) gives x1=10, y1=20, x2=10, y2=300.
            params.put("x1", start.x);
            params.put("y1", start.y);
        }
        if (end != null) {
            params.put("x2", end.x);
            params.put("y2", end.y);
        }
        // The event name is the constant's name, for example Touch_Event.
        ContextSdk.tagEventObj(type.toString(), params, context);
    }
}
