/*
 * Loads the "nb" native library and builds JNI-style names and signatures for a class's methods.
 * load tries System.loadLibrary, then checks that libnb2.so and libnb3.so exist in the app's
 * native library directory, extracting them when absent. On UnsatisfiedLinkError it falls back to
 * NativeLibraryLoader.loadLibrary. The static loaded flag records success. describeMethods turns
 * parameter and return types into a descriptor string through classDescriptor and
 * primitiveDescriptor.
 */
package app.activation;

import android.content.Context;

import com.selrira.midapp.ast.sdk.sdkapi.SdkContextHolder;

import java.io.File;
import java.lang.reflect.Method;

public class ClassEntryFactory {

    public static boolean loaded;

    /**
     * Class names become slash-separated, with L and ; around them: java.lang.String gives
     * "Ljava/lang/String;". Array names already have descriptor form, so byte[] ("[B") and
     * String[] ("[Ljava.lang.String;") only have their dots replaced.
     */
    private static String classDescriptor(Class<?> paramClassType) {
        String descriptor;
        if (paramClassType.isPrimitive()) {
            descriptor = primitiveDescriptor(paramClassType.getName());
        } else {
            descriptor = paramClassType.getName().replace('.', '/');
            if (!paramClassType.isArray()) {
                descriptor = "L" + descriptor + ";";
            }
        }
        return descriptor;
    }

    /**
     * Maps the primitive names returned by Class.getName to JNI letters; long is J and boolean is
     * Z, so they do not follow their first letters.
     */
    private static String primitiveDescriptor(String primitiveType) {
        String descriptor;
        if (primitiveType.equals("void")) {
            descriptor = "V";
        } else if (primitiveType.equals("int")) {
            descriptor = "I";
        } else if (primitiveType.equals("byte")) {
            descriptor = "B";
        } else if (primitiveType.equals("char")) {
            descriptor = "C";
        } else if (primitiveType.equals("boolean")) {
            descriptor = "Z";
        } else if (primitiveType.equals("long")) {
            descriptor = "J";
        } else if (primitiveType.equals("float")) {
            descriptor = "F";
        } else if (primitiveType.equals("double")) {
            descriptor = "D";
        } else if (primitiveType.equals("short")) {
            descriptor = "S";
        } else {
            descriptor = "JNI Transalation Error";
        }
        return descriptor;
    }

    private static void checkNativeLibraries(Context context) {
        File lib2 = new File(context.getApplicationInfo().nativeLibraryDir, "libnb2.so");
        // Each missing file triggers its own call to extractLibraries.
        if (!lib2.exists())
        {
            NativeLibraryLoader.extractLibraries(context);
        }

        File lib3 = new File(context.getApplicationInfo().nativeLibraryDir, "libnb3.so");
        if (!lib3.exists())
        {
            NativeLibraryLoader.extractLibraries(context);
        }

    }

    private static void handleLinkError(Context context, String libraryName, UnsatisfiedLinkError t) {
        // With no context there is nothing to load from, and loaded keeps its current value.
        if (context == null) {
            return;
        }
        boolean isExtracted = NativeLibraryLoader.loadLibrary(context, libraryName);
        if (isExtracted) {
            loaded = true;
        }
    }

    public static void load(Context context) {
        try {
            System.loadLibrary("nb");
            // loaded is set before the file check, so it stays true even if checkNativeLibraries
            // throws; such errors are swallowed by the Throwable catch.
            loaded = true;
            checkNativeLibraries(context);
        } catch (UnsatisfiedLinkError t) {
            handleLinkError(context, "nb", t);
        } catch (Throwable throwable) {
            // ignore
        }
    }

    // Builds the JNI name and signature of the last non-synthetic declared method
    public static Object[] describeMethods(Class<?> paramClassType) {
        // Slot 0 is never filled; the class itself goes into the result instead.
        String[] methodDescriptor = new String[3];
        // getDeclaredMethods returns methods in no particular order, so which method ends up
        // described is not fixed; with no non-synthetic method the name and signature stay null.
        for (Method meth : paramClassType.getDeclaredMethods())
            if (!meth.isSynthetic()) {
                methodDescriptor[1] = meth.getName();
                methodDescriptor[2] = "(";
                for (Class<?> param : meth.getParameterTypes()) {
                    methodDescriptor[2] += classDescriptor(param);
                }

                // For int f(String, byte[]) the result is "(Ljava/lang/String;[B)I".
                methodDescriptor[2] = methodDescriptor[2] + ")" + classDescriptor(meth.getReturnType());
            }


        return new Object[]{paramClassType, methodDescriptor[1], methodDescriptor[2]};
    }

    /**
     * The bridge classes describe their methods under this name.
     */
    public static Object[] createEntry(Class<?> paramClassType) {
        return describeMethods(paramClassType);
    }

    /**
     * Loads the native library with the context the SDK was created with.
     */
    public static void initialize() {
        load(SdkContextHolder.INSTANCE.getContext());
    }
}
