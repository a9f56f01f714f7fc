/*
 * Stand-in for the maker's helper library io.welbetia.fluapigen, which cannot be had: a small
 * working replacement holding only what this library calls.
 */
package io.welbetia.fluapigen.validation.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a parameter holding a class, or an array of classes, that must declare a no-argument
 * constructor.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface HasNoArgConstructor {

    /**
     * Validates that the value is a Class, or an array of Classes, each declaring a no-argument
     * constructor that carries every given java.lang.reflect.Modifier flag. Null fails.
     */
    class ValidatorImpl {

        private final int[] modifiers;

        public ValidatorImpl(int[] modifiers) {
            this.modifiers = modifiers;
        }

        public boolean validate(Object obj) {
            if (obj instanceof Object[]) {
                for (Object element : (Object[]) obj) {
                    if (!validate(element)) {
                        return false;
                    }
                }
                return true;
            }
            if (!(obj instanceof Class)) {
                return false;
            }
            try {
                int constructorModifiers = ((Class<?>) obj).getDeclaredConstructor().getModifiers();
                for (int modifier : modifiers) {
                    if ((constructorModifiers & modifier) != modifier) {
                        return false;
                    }
                }
                return true;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    }
}
