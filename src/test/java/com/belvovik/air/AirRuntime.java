package com.belvovik.air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

/**
 * Plays the AIR runtime's part under Robolectric: creates the extension's context in an activity,
 * calls its functions by name and collects the status events it dispatches, as "CODE level".
 */
public class AirRuntime {

    public final Extension extension = new Extension();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ExtensionContext context = (ExtensionContext) extension.createContext("");
    public final Map<String, FREFunction> functions;
    public final List<String> events = new CopyOnWriteArrayList<>();

    public AirRuntime() {
        extension.initialize();
        context.setActivity(activity);
        // Set before any call so no event is missed. The copy-on-write list can be read while it
        // grows.
        context.setStatusEventListener((code, level) -> events.add(code + " " + level));
        functions = context.getFunctions();
    }

    /** Calls a function as AIR does, each argument a String, Integer or Boolean. */
    public FREObject call(String name, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            // Anything that is not an Integer or Boolean is cast to String, so another type throws
            // ClassCastException.
            objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
                    : args[i] instanceof Boolean ? FREObject.newObject((Boolean) args[i])
                    : FREObject.newObject((String) args[i]);
        }
        // An unregistered name gives null here, and the call throws NullPointerException.
        return functions.get(name).call(context, objects);
    }

    /**
     * Lets the seconds pass on Robolectric's clock a tenth at a time, with a little real time
     * between for the requests that run in the background.
     */
    public void pass(double seconds) throws InterruptedException {
        // Fractions round up to a tenth: 0.15 makes two steps, 0.2 s. 45 s sleeps 4.5 s of real
        // time.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper, without moving its clock, until the condition holds (10 s at most). */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            // idle() runs only what is already due, so pending timers do not fire while waiting.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Waits for a status event, given as "CODE level". */
    public boolean waitForEvent(String event) throws Exception {
        return waitFor(() -> events.contains(event));
    }
}
