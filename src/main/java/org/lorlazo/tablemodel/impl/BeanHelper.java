package org.lorlazo.tablemodel.impl;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Finds the getters, setters and bean names of a bean class.
 */
public final class BeanHelper {

    private BeanHelper() {
    }

    /**
     * @param aMethod
     *            , a method
     * @return true for a public method named getX or isX, with no parameter and a result
     */
    public static boolean isGetter(final Method aMethod) {
        final String name = aMethod.getName();
        // The name must be longer than its prefix, so a method named just get or is is no getter.
        // An isX method counts whatever its non-void return type.
        return Modifier.isPublic(aMethod.getModifiers())
                && aMethod.getParameterTypes().length == 0
                && aMethod.getReturnType() != void.class
                && ((name.startsWith("get") && name.length() > 3)
                        || (name.startsWith("is") && name.length() > 2));
    }

    /**
     * @param aMethod
     *            , a method
     * @return true for a getter that is not declared by <code>Object</code>, such as getClass
     */
    public static boolean matchGetter(final Method aMethod) {
        // Object declares getClass, which would otherwise become a column of every bean.
        return isGetter(aMethod) && aMethod.getDeclaringClass() != Object.class;
    }

    /**
     * @param aGetter
     *            , a getter
     * @return its bean name: <code>getFirstName</code> gives <code>firstName</code>
     */
    public static String getBeanName(final Method aGetter) {
        // Introspector.decapitalize leaves a name that starts with two capitals as it is: getURL
        // gives URL.
        return Introspector.decapitalize(getPropertyPart(aGetter));
    }

    /**
     * @param aClass
     *            , the bean class
     * @param aGetter
     *            , a getter of the class
     * @return the public setter taking the getter's result type, or null
     */
    public static Method checkSetter(final Class<?> aClass, final Method aGetter) {
        return getSetter(aClass, aGetter, aGetter.getReturnType());
    }

    /**
     * @param aClass
     *            , the bean class
     * @param aGetter
     *            , a getter of the class
     * @param aValueClass
     *            , the exact parameter type of the setter
     * @return the public setter of the getter's property taking <code>aValueClass</code>, or null
     */
    public static Method getSetter(final Class<?> aClass, final Method aGetter,
            final Class<?> aValueClass) {
        try
        {
            // getMethod finds only public methods, inherited ones included. The parameter type
            // must match exactly, so for a getter returning int, a setter taking Integer is not
            // found.
            return aClass.getMethod("set" + getPropertyPart(aGetter), aValueClass);
        }
        catch (final NoSuchMethodException aException)
        {
            return null;
        }
    }

    private static String getPropertyPart(final Method aGetter) {
        final String name = aGetter.getName();
        // Assumes isGetter holds: any name that does not start with is loses its first three
        // characters.
        return name.substring(name.startsWith("is") ? 2 : 3);
    }
}
