/*
 * Sends messages to Android's Log. Each level method joins its arguments into one string, then msg
 * reads the current stack to prefix the caller's position and calls the matching android.util.Log
 * method by reflection. The log tag is the class of the code that called the level method.
 */
package torvilin.net.opicscripter.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LOG {

    public enum TYPE {
        V, D, I, W, E
    }

    private static final String PRINT_MSG = "%s.%s Line:%s -> %s Line:%s";

    public static void v(Object ... args) {
        msg(TYPE.V, getString(args));
    }

    public static void d(Object ... args) {
        msg(TYPE.D, getString(args));
    }

    public static void i(Object ... args) {
        msg(TYPE.I, getString(args));
    }

    public static void w(Object ... args) {
        msg(TYPE.W, getString(args));
    }

    public static void e(Object ... args) {
        msg(TYPE.E, getString(args));
    }

    public static void e(Throwable throwable) {
        msg(TYPE.E, throwable.getMessage());
    }

    private static void msg(TYPE type, String msg) {
        // Frame 0 is msg, frame 1 the level method (v, d, ...), and frame 2 its caller; index 3
        // reaches the caller's caller when the stack is deep enough.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        int index;
        if (stackTrace.length <= 3) {
            index = 2;
        } else {
            index = 3;
        }
        StackTraceElement previousElement = stackTrace[index - 1];
        StackTraceElement currentElement = stackTrace[index];

        StringBuilder builder = new StringBuilder();
        builder.append(String.format(PRINT_MSG,
                currentElement.getClassName(),
                currentElement.getMethodName(),
                currentElement.getLineNumber(),
                previousElement.getMethodName(),
                previousElement.getLineNumber()));

        // A null message, such as a throwable with no message, logs only the location line.
        if (msg != null) {
            builder.append(System.lineSeparator());
            builder.append(msg);
        }
        try {
            Class<Log> cls = Log.class;
            // The lowercased enum name (E -> "e") matches Log's static e(String, String), so
            // invoke passes null as the receiver.
            Method print = cls.getDeclaredMethod(type.name().toLowerCase(), String.class, String.class);
            print.invoke(null, previousElement.getClassName(), builder.toString());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static String getString(Object ... obj) {
        return getString(", ", obj);
    }

    public static String getString(String delimiter, Object ... obj) {
        // Returning null makes msg log the location alone.
        if (obj == null)
            return null;

        StringBuffer sb = new StringBuffer();
        int length = obj.length;

        int i = 0;
        for (Object ob : obj) {
            // getString(1, "a") yields "1, a", and a null element appends as "null".
            sb.append(ob);

            i++;

            // 마지막 요소 뒤에는 구분자를 넣지 않음
            if(i < length)
                sb.append(delimiter);
        }
        return sb.toString();
    }

}
