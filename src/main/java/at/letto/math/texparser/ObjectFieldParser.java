package at.letto.math.texparser;

import java.lang.reflect.Field;

import org.scilab.forge.jlatexmath.Atom;

/**
 * Reads fields of jlatexmath atoms by reflection. Every getter swallows all exceptions and returns
 * a default (null, 0 or false) when the object is null, or the field is missing, inaccessible,
 * null or of another type.
 */
public class ObjectFieldParser {

    /** Sucht Variable "fieldname" im Object object und gibt den Inhalt als Object zurück
     * Wenn das Field nicht gefunden wird, wird null zurückgegeben
     */
    public static Object getField(Object object, String fieldName) {
        try {
            Class<?> clazz = object.getClass();
            // A field inherited from a superclass is looked up there, e.g. the base of a
            // ShadowAtom, which FBoxAtom declares.
            Field privateField = null;
            while (privateField == null) {
                try { privateField = clazz.getDeclaredField(fieldName); }
                catch (NoSuchFieldException e) { clazz = clazz.getSuperclass(); if (clazz == null) throw e; }
            }
            // Lifts the access check for non-public fields. If that is refused, the exception is
            // caught and null is returned.
            privateField.setAccessible(true);
            return privateField.get(object);
        } catch (Exception e) {
            return null;
        }
    }

    /** Gibt die Variable mit dem Namen fieldName als Atom zurück */
    public static Atom getAtomField(Object object, String fieldName) {
        try {
            return (Atom) getField(object, fieldName);
        } catch (Exception e) {
            return null;
        }
    }

    /** Gibt die Variable mit dem Namen fieldName als char zurück */
    public static char getCharField(Object object, String fieldName) {
        try {
            // A null value fails on unboxing and a non-Character value fails on the cast. Both end
            // in the catch and give char 0, which cannot be told apart from a stored 0.
            return (Character) getField(object, fieldName);
        } catch (Exception e) {
            char c = 0;
            return c;
        }
    }

    /** Gibt die Variable mit dem Namen fieldName als int zurück */
    public static int getIntField(Object object, String fieldName) {
        try {
            return (Integer) getField(object, fieldName);
        } catch (Exception e) {
            int c = 0;
            return c;
        }
    }

    /** Gibt die Variable mit dem Namen fieldName als float zurück */
    public static float getFloatField(Object object, String fieldName) {
        try {
            return (Float) getField(object, fieldName);
        } catch (Exception e) {
            float f = 0;
            return f;
        }
    }

    /** Gibt die Variable mit dem Namen fieldName als double zurück */
    public static double getDoubleField(Object object, String fieldName) {
        try {
            return (Double) getField(object, fieldName);
        } catch (Exception e) {
            float f = 0;
            return f;
        }
    }

    /** Gibt die Variable mit dem Namen fieldName als String zurück */
    public static String getStringField(Object object,String fieldName) {
        try {
            return (String) getField(object, fieldName);
        } catch (Exception e) {
            return null;
        }
    }

    /** Gibt die Variable mit dem Namen fieldName als boolean zurück */
    public static boolean getBooleanField(Object object, String fieldName) {
        try {
            return (Boolean) getField(object, fieldName);
        } catch (Exception e) {
            return false;
        }
    }

}
