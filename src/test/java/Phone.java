import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts KRFJmidlet in MicroEmulator as a user's emulator does, and reaches into the running
 * game. The game's classes live in the emulator's MIDlet class loader, so they are used by name.
 */
final class Phone
{
    final MIDlet midlet;
    final Displayable canvas;

    /**
     * Launches the game and waits until its canvas is current and ready. With keepStore the
     * record stores live in files under user.home (see the pom), so that a later launch finds them.
     */
    Phone(boolean keepStore) throws Exception
    {
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        String[] args = {"--appclasspath", "target/classes", "KRFJmidlet"};
        Headless.main(keepStore ? new String[] {"--rms", "file", args[0], args[1], args[2]} : args);
        midlet = waitFor(() -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m != before && m != null && m.getClass().getName().equals("KRFJmidlet") ? m : null;
        });
        canvas = waitFor(() -> {
            Displayable d = display().getCurrent();
            return d != null && Integer.valueOf(1).equals(get(d, "ready")) ? d : null;
        });
    }

    static void wipeStores()
    {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Class<?> type(String name) throws ClassNotFoundException
    {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A field of target, or a static field when target is a game class's name. */
    Object get(Object target, String name) throws Exception
    {
        Field field = (target instanceof String ? type((String) target) : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof String ? null : target);
    }

    /** Calls the method of target (or the static one of a game class's name) that takes args. */
    Object call(Object target, String name, Object... args) throws Exception
    {
        Class<?> cls = target instanceof String ? type((String) target) : target.getClass();
        for (Method method : cls.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(target instanceof String ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Presses a key and gives the game thread time to act on it. */
    void press(int key) throws InterruptedException
    {
        display().keyPressed(key);
        Thread.sleep(300);
    }

    /** Paints the current screen and returns its pixels, row by row. */
    int[] screen()
    {
        int w = canvas.getWidth(), h = canvas.getHeight();
        Image image = Image.createImage(w, h);
        display().paint(image.getGraphics());
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    static <T> T waitFor(Callable<T> condition) throws Exception
    {
        for (int i = 0; i < 200; i++) {
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
