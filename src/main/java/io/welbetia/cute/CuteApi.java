/*
 * Holds the values a test configuration is built from: enums that pick the kind of test and of
 * each check, and read-only backing bean interfaces. CompileTestExecutor and UnitTestProcessor
 * read these getters while a test runs.
 */
package io.welbetia.cute;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Locale;

import javax.annotation.processing.Processor;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

/**
 * The enums and backing bean interfaces shared by the fluent API defined in {@link CompileTestBuilderApi}.
 */
public interface CuteApi {

    /**
     * The kind of test a chain sets up.
     */
    enum TestType {
        /**
         * Only UNIT makes the executor add UnitTestProcessor and the default source.
         */
        UNIT,
        BLACK_BOX
    }

    /**
     * The two kinds of unit test.
     */
    enum UnitTestType {
        UNIT_TEST,
        UNIT_TEST_FOR_TESTING_ANNOTATION_PROCESSORS
    }

    /**
     * The kinds of compiler message a check can look for.
     */
    enum CompilerMessageKind {
        /**
         * The names must match javax.tools.Diagnostic.Kind constants, since messages are compared
         * through Kind.valueOf of this name.
         */
        NOTE,
        WARNING,
        MANDATORY_WARNING,
        ERROR
    }

    /**
     * How a compiler message is compared with the expected text.
     */
    enum CompilerMessageComparisonType {
        /**
         * Every search string must occur in the message.
         */
        CONTAINS,
        /**
         * The whole message must equal the first search string; further strings are ignored.
         */
        EQUALS
    }

    /**
     * Whether a file is expected to exist or not.
     */
    enum FileObjectCheckType {
        EXISTS,
        /**
         * With DOESNT_EXIST, no matchers are consulted.
         */
        DOESNT_EXIST
    }

    /**
     * Receives the exception thrown by a unit test, so further assertions can be made on it.
     *
     * @param <E> the type of the exception
     */
    interface ExceptionAssertion<E extends Exception> {

        /**
         * Called only with a thrown exception already known to be of the expected type.
         */
        void assertException(E exception);
    }

    /**
     * Backing bean of a check for a file written by the compilation.
     */
    interface GeneratedFileObjectCheckBB {

        JavaFileManager.Location getLocation();

        FileObjectCheckType getCheckType();

        String getRelativeName();

        String getPackageName();

        /**
         * Null means no content check; otherwise every matcher must return true.
         */
        GeneratedFileObjectMatcher[] getGeneratedFileObjectMatchers();
    }

    /**
     * Backing bean of a check for a Java file written by the compilation.
     */
    interface GeneratedJavaFileObjectCheckBB {

        JavaFileManager.Location getLocation();

        FileObjectCheckType getCheckType();

        String getClassName();

        JavaFileObject.Kind getKind();

        GeneratedFileObjectMatcher getGeneratedFileObjectMatcher();

        GeneratedClassesTestForSpecificClass getGeneratedClassesTest();
    }

    /**
     * Backing bean of a resource file.
     */
    interface ResourceFileBB {

        String targetPackageNameOrAbsolutePath();

        String resource();
    }

    /**
     * Backing bean saying which element and processor are passed into a unit test.
     */
    interface PassInConfigurationBB {

        /**
         * Null falls back to PassIn.
         */
        Class<? extends Annotation> getAnnotationToScanFor();

        boolean getPassInElement();

        /**
         * Null means the annotated element is searched in the compiled source instead of in this
         * class.
         */
        Class<?> getPassedInClass();

        /**
         * Needed only for processor unit tests; created through its no-argument constructor and
         * initialised before the test gets it.
         */
        Class<? extends Processor> getPassedInProcessor();
    }

    /**
     * Backing bean of the check of the exception a unit test throws.
     */
    interface ExceptionCheckBB {

        /**
         * A thrown subtype also meets the check.
         */
        Class<? extends Exception> getExceptionIsThrown();

        ExceptionAssertion<? extends Exception> getExceptionAssertion();
    }

    /**
     * Backing bean of a check for a compiler message.
     */
    interface CompilerMessageCheckBB {

        Locale withLocale();

        List<String> getSearchString();

        /**
         * Null accepts any column; otherwise compared with the diagnostic's 1-based column.
         */
        Integer atColumn();

        String atSource();

        CompilerMessageComparisonType getComparisonType();

        CompilerMessageKind getKind();

        /**
         * Null accepts any line; a diagnostic without position never matches a set line.
         */
        Integer atLine();
    }
}
