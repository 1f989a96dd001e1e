/*
 * Looks up resource ids by name at runtime in the app's own package. The typed getters call
 * Resources.getIdentifier with a resource type such as "layout" or "id" and get 0 when no resource
 * matches. getStyleable and getStyleableArray instead use reflection over the nested classes of
 * the class named <package>.R, because styleable entries include int arrays that getIdentifier
 * cannot return.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceUtils {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "style", context.getPackageName());
    }

    /**
     * Goes through getIdentifier like the typed getters and returns a boxed int, not the array
     * that the reflective getStyleableArray returns.
     */
    public static Object getStyleableId(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "styleable", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "anim", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "id", context.getPackageName());
    }

    public static int getDimen(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "dimen", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(
                name, "color", context.getPackageName());
    }

    public static int getStyleable(Context context, String name) {
        // 0 when the lookup finds nothing, as getIdentifier answers.
        Object id = getResourceId(context, name, "styleable");
        return id == null ? 0 : (Integer) id;
    }

    public static int[] getStyleableArray(Context context, String name) {
        // Returns null when nothing is found; a field that holds a plain int makes the cast throw
        // ClassCastException.
        return (int[]) getResourceId(context, name, "styleable");
    }

    private static Object getResourceId(Context context, String name, String type) {
        // Any failure, including no class of that name, is printed and gives null.
        String rClassName = context.getPackageName() + ".R";
        try {
            Class<?> rClass = Class.forName(rClassName);
            Class<?>[] classes = rClass.getClasses();
            for (int j = 0; j < classes.length; j++) {
                // Only the nested class whose simple name equals type is searched, and the first
                // field whose name equals name wins; get(null) reads it as a static field.
                if (classes[j].getSimpleName().equals(type)) {
                    Field[] fields = classes[j].getFields();
                    for (int i = 0; i < fields.length; i++) {
                        String resourceName = fields[i].getName();
                        if (resourceName.equals(name)) {
                            System.out.println(resourceName);
                            return fields[i].get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
