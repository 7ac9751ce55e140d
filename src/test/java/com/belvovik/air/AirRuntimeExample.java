package com.belvovik.air;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belvovik.mobileads.BelvovikConversionTracker;
import com.belvovik.mobileads.BelvovikView;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the AIR runtime with a calls file, one call a line: a function name and its arguments
 * ("quoted" strings, true/false, whole numbers), or "wait N" to let N seconds pass. The SDK's
 * ad server and conversion URLs are pointed at the server that -Dadserver names. Run it as the
 * README says; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

    @Test
    public void play() throws Exception {
        String server = System.getProperty("adserver");
        // Both URLs are static and set before the runtime is built, so every call in the file uses
        // the given server.
        pointAt(BelvovikView.class, "BELVOVIK_BASEURL", server);
        pointAt(BelvovikConversionTracker.class, "CONVERSION_TRACK_URL", server + "/ad/register.php");
        AirRuntime air = new AirRuntime();
        int printed = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // Splitting on whitespace first means a quoted string cannot hold a space. A blank
            // line gives one empty word and is skipped.
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("wait")) {
                System.out.println("... " + words[1] + " s pass");
                air.pass(Double.parseDouble(words[1]));
            } else {
                Object[] args = new Object[words.length - 1];
                for (int i = 1; i < words.length; i++) {
                    String word = words[i];
                    // Every quote is removed, not only the outer ones. Any other word must parse
                    // as an Integer, or NumberFormatException ends the run.
                    args[i - 1] = word.startsWith("\"") ? word.replace("\"", "")
                            : word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word)
                            : (Object) Integer.valueOf(word);
                }
                System.out.println("> " + line.trim() + " -> returns " + air.call(words[0], args));
                // A tenth of a second after each call lets the main looper run what the call
                // queued.
                air.pass(0.1);
            }
            // Only one started activity is taken per line. One with a component is built so its
            // onCreate runs, while an action-only intent is just drained.
            Intent started = shadowOf(air.activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Class<? extends Activity> activity = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(activity, started).setup();
                System.out.println("  started activity " + activity.getSimpleName());
            }
            // printed counts the events already shown, so each prints once.
            for (; printed < air.events.size(); printed++) {
                System.out.println("  status event: " + air.events.get(printed));
            }
        }
        air.extension.dispose();
        System.out.println("extension disposed");
    }

    private static void pointAt(Class<?> owner, String name, String url) throws Exception {
        Field field = owner.getDeclaredField(name);
        // The fields may be private; a null owner works because they are static.
        field.setAccessible(true);
        field.set(null, url);
    }
}
