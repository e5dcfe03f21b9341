/*
 * Finds the app's drawable resources by name, reading every public field of the generated
 * R.drawable class through reflection and keeping those whose name starts with a given prefix.
 * Each search has a plain form and a "WithDigits" form that also requires a digit right after the
 * prefix. The searches return a count, a list of names, or a list of integer IDs resolved through
 * the Context's Resources. getRes and isExist look up one drawable by its exact name.
 */
package com.renmelix.diary.helpers;

import android.content.Context;

import rose.goldiary.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ResourcesHelper {

    /**
     * Counts only names that continue with a digit after the prefix: with prefix "bg", "bg1" and
     * "bg12" count but "bg_dark" does not.
     */
    public static int countDrawableWithDigits(String prefix) {
        Field[] ID_Fields = R.drawable.class.getFields();
        int count = 0;
        for (Field field : ID_Fields) {
            if (field.getName().startsWith(prefix) && Character.isDigit(field.getName().charAt(prefix.length()))) {
                count++;
            }
        }
        return count;
    }

    public static int countDrawable(String prefix) {
        Field[] ID_Fields = R.drawable.class.getFields();
        int count = 0;
        for (Field field : ID_Fields) {
            if (field.getName().startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Each ID comes from getIdentifier on the field name in this package, not from the field's
     * value, which is why a Context is needed; the list follows the order getFields returns.
     */
    public static ArrayList<Integer> getResourcesIdsForPrefix(String prefix, Context context) {
        ArrayList<Integer> imageIds = new ArrayList<>();
        Field[] ID_Fields = R.drawable.class.getFields();
        for (Field field : ID_Fields) {
            if (field.getName().startsWith(prefix)) {
                imageIds.add(context.getResources().getIdentifier(field.getName(), "drawable", context.getPackageName()));
            }
        }
        return imageIds;
    }

    public static ArrayList<Integer> getResourcesIdsForPrefixWithDigits(String prefix, Context context) {
        ArrayList<Integer> imageIds = new ArrayList<>();
        Field[] ID_Fields = R.drawable.class.getFields();
        for (Field field : ID_Fields) {
            if (field.getName().startsWith(prefix) && Character.isDigit(field.getName().charAt(prefix.length()))) {
                imageIds.add(context.getResources().getIdentifier(field.getName(), "drawable", context.getPackageName()));
            }
        }
        return imageIds;
    }

    public static ArrayList<String> getNamesForPrefix(String prefix) {
        ArrayList<String> names = new ArrayList<>();
        Field[] ID_Fields = R.drawable.class.getFields();
        for (Field field : ID_Fields) {
            if (field.getName().startsWith(prefix)) {
                names.add(field.getName());
            }
        }
        return names;
    }

    public static ArrayList<String> getNamesForPrefixWithDigits(String prefix) {
        ArrayList<String> names = new ArrayList<>();
        Field[] ID_Fields = R.drawable.class.getFields();
        for (Field field : ID_Fields) {
            if (field.getName().startsWith(prefix) && Character.isDigit(field.getName().charAt(prefix.length()))) {
                names.add(field.getName());
            }
        }
        return names;
    }

    /**
     * getIdentifier returns 0 when no drawable has this exact name, and isExist turns that 0 into
     * false.
     */
    public static int getRes(String drawable, Context context) {
        return context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
    }

    public static boolean isExist(String drawable, Context context) {
        return context.getResources().getIdentifier(drawable, "drawable", context.getPackageName()) != 0;
    }
}
