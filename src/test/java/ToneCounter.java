/*
 * Supplies a fake mixer to Java Sound, and AudioSystem uses it when a system property names this
 * provider for SourceDataLine. Every line handed out is a proxy that accepts writes and plays
 * nothing. Each getLine call adds one to a static count, which the tests compare before and after
 * a move to see whether a tone was asked for.
 */
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/** The tests' sound card: one mixer whose lines play nothing and count the tones asked of it. */
public class ToneCounter extends MixerProvider {

    /**
     * Atomic because the tests read the count on their own thread while tones are requested on
     * whatever thread plays them.
     */
    private static final AtomicInteger tones = new AtomicInteger();
    /**
     * Mixer.Info's constructor is protected, so the empty braces create an anonymous subclass to
     * reach it.
     */
    private static final Mixer.Info INFO = new Mixer.Info("ToneCounter", "tests", "counts tones", "1") {
    };

    static int tones() {
        return tones.get();
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        // The same answers are given for any Mixer.Info passed in; only SourceDataLine lines are
        // reported as supported, and their number is not limited.
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Mixer.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getMixerInfo":
                            return INFO;
                        case "isLineSupported":
                            return ((Line.Info) args[0]).getLineClass() == SourceDataLine.class;
                        case "getMaxLines":
                            return AudioSystem.NOT_SPECIFIED;
                        case "getLine":
                            // The count rises when a line is handed out, so each line the player
                            // opens counts as one tone, whatever is written to it.
                            tones.incrementAndGet();
                            return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SourceDataLine.class},
                                    (line, call, values) -> call.getName().equals("write") ? values[2] : nothing(call, line, values));
                        default:
                            return nothing(method, proxy, args);
                    }
                });
    }

    /**
     * Default answers for any other call: equality by identity, a fixed name, false for booleans
     * (so a line never reports open or active), zero for int, long and float, and null otherwise,
     * which also serves void methods.
     */
    private static Object nothing(Method method, Object proxy, Object[] args) {
        Class<?> type = method.getReturnType();
        if (method.getName().equals("equals")) {
            return proxy == args[0];
        } else if (method.getName().equals("toString")) {
            return "ToneCounter";
        } else if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
