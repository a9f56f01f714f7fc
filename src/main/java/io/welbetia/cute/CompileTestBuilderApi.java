/*
 * Declares the steps of the fluent API as interfaces whose return types decide which chains can be
 * written. TestTypeBuilder picks a compilation test or a unit test, and each test builder returns
 * itself for further setup. The expect…Message() steps hand out a message-check builder, which
 * leads back to the test builder only through thatContains or thatIsEqualTo. What a chain collects
 * is read as a CompilerTestBB: ExecuteTestCommand runs it in a new CompileTestExecutor, and
 * ClosingCommand returns it unchanged.
 */
package io.welbetia.cute;

import io.welbetia.fluapigen.api.FluentApiConverter;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.processing.Processor;
import javax.lang.model.element.Element;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardLocation;

/**
 * The builder interfaces of the fluent API, implemented by {@link CompileTestBuilder}.
 */
public interface CompileTestBuilderApi {

    /**
     * First step of a chain: chooses the kind of test.
     */
    interface TestTypeBuilder {

        /**
         * Each choice returns its own builder type, so setup methods of one kind of test can't
         * appear in a chain of the other.
         */
        CompilationTestBuilder compilationTest();

        UnitTestBuilder unitTest();
    }

    /**
     * Sets up a black-box compilation test.
     */
    interface CompilationTestBuilder {

        CompilationTestBuilder expectThatJavaFileObjectDoesntExist(JavaFileManager.Location location, String className, JavaFileObject.Kind kind);

        CompilationTestBuilder expectNoteMessageThatContains(String... noteChecksToSet);

        CompilationTestBuilder expectThatFileObjectDoesntExist(JavaFileManager.Location location, String packageName, String relativeName);

        CompilationTestBuilder expectMandatoryWarningMessageThatContains(String... mandatoryWarningChecks);

        /**
         * The returned builder's withLocale, atSource, atLineNumber and atColumnNumber steps
         * return the same builder. Only thatContains or thatIsEqualTo returns to the compilation
         * test builder, so every message check ends with one of them.
         */
        CompilationTestCompileMessageCheckBuilder expectWarningMessage();

        /**
         * The executor adds modules to the compilation task only when this set is not empty;
         * repeated names collapse in the set.
         */
        CompilationTestBuilder useModules(String... modules);

        /**
         * The options reach the compiler unchanged, in the order given.
         */
        CompilationTestBuilder useCompilerOptions(String... compilerOptions);

        CompilationTestCompileMessageCheckBuilder expectNoteMessage();

        CompilationTestBuilder expectErrorMessageThatContains(String... errorChecksToSet);

        /**
         * Without this or compilationShouldFail, the executor leaves the compilation result
         * unchecked.
         */
        CompilationTestBuilder compilationShouldSucceed();

        /**
         * With DOESNT_EXIST the matcher is never consulted, because the file check returns before
         * the matchers run.
         */
        CompilationTestBuilder expectThatJavaFileObject(CuteApi.FileObjectCheckType checkType, JavaFileManager.Location location, String className, JavaFileObject.Kind kind, GeneratedFileObjectMatcher generatedJavaFileObjectCheck);

        CompilationTestBuilder expectWarningMessageThatContains(String... warningChecks);

        CompilationTestBuilder compilationShouldFail();

        CompilationTestCompileMessageCheckBuilder expectErrorMessage();

        CompilationTestCompileMessageCheckBuilder expectMandatoryWarningMessage();

        /**
         * For a compilation test these sources are all that is compiled; no default source is
         * added.
         */
        CompilationTestBuilder addSources(JavaFileObject... sources);

        CompilationTestBuilder expectThatJavaFileObjectExists(JavaFileManager.Location location, String className, JavaFileObject.Kind kind);

        /**
         * Every matcher must return true, checked in order; the first false one fails the test and
         * is named by its 1-based position.
         */
        CompilationTestBuilder expectThatFileObjectExists(JavaFileManager.Location location, String packageName, String relativeName, GeneratedFileObjectMatcher... generatedFileObjectMatcher);

        /**
         * Compiles and checks the expectations; throws an AssertionError when one is not met.
         */
        void executeTest();

        CompilationTestBuilder expectThatFileObjectExists(JavaFileManager.Location location, String packageName, String relativeName);

        /**
         * Each class needs a no-argument constructor the library can call, since the executor
         * builds processors by reflection. Only these processors run, because the task's processor
         * list replaces discovery.
         */
        CompilationTestBuilder addProcessors(Class<? extends Processor>... processorTypes);

        /**
         * Returns the configuration type that CompileTestExecutor reads, without compiling.
         */
        CompilerTestBB createCompileTestConfiguration();

        CompilationTestBuilder expectThatGeneratedSourceFileExists(String className, GeneratedFileObjectMatcher generatedJavaFileObjectCheck);
    }

    /**
     * Sets up a compiler message check of a compilation test.
     */
    interface CompilationTestCompileMessageCheckBuilder {

        /**
         * The locale is used to render messages, both for matching and for the message list in
         * failures; null means the default locale.
         */
        CompilationTestCompileMessageCheckBuilder withLocale(Locale locale);

        /**
         * The whole message must equal this text, in the chosen locale.
         */
        CompilationTestBuilder thatIsEqualTo(String expectedMessage);

        /**
         * Compared with the diagnostic's 1-based line; a message with no position never matches a
         * check that names a line.
         */
        CompilationTestCompileMessageCheckBuilder atLineNumber(Long lineNumber);

        /**
         * Matches when this text occurs anywhere in a message of the chosen kind.
         */
        CompilationTestBuilder thatContains(String expectedContainedMessageToken);

        /**
         * Matches a source whose name is exactly this text or ends with it after a slash or
         * backslash. For example, "Greeter.java" matches "/demo/Greeter.java" but not
         * "/demo/MyGreeter.java".
         */
        CompilationTestCompileMessageCheckBuilder atSource(String source);

        /**
         * Compared with the diagnostic's 1-based column.
         */
        CompilationTestCompileMessageCheckBuilder atColumnNumber(Long columnNumber);
    }

    /**
     * Sets up a unit test that runs inside a compilation.
     */
    interface UnitTestBuilder {

        /**
         * The unit test variants below repeat the compilation test checks; the unit test itself
         * runs first, and its failure is reported before them.
         */
        UnitTestBuilder expectThatJavaFileObjectDoesntExist(JavaFileManager.Location location, String className, JavaFileObject.Kind kind);

        <ELEMENT_TYPE extends Element> UnitTestBuilder defineTest(Class<? extends Annotation> customAnnotationType, UnitTest<ELEMENT_TYPE> unitTest);

        UnitTestBuilder expectNoteMessageThatContains(String... noteChecksToSet);

        UnitTestBuilder expectThatFileObjectDoesntExist(JavaFileManager.Location location, String packageName, String relativeName);

        UnitTestBuilder expectMandatoryWarningMessageThatContains(String... mandatoryWarningChecks);

        UnitTestCompileMessageCheckBuilder expectWarningMessage();

        UnitTestBuilder useModules(String... modules);

        UnitTestBuilder useCompilerOptions(String... compilerOptions);

        UnitTestCompileMessageCheckBuilder expectNoteMessage();

        UnitTestBuilder expectErrorMessageThatContains(String... errorChecksToSet);

        UnitTestBuilder compilationShouldSucceed();

        UnitTestBuilder expectThatJavaFileObject(CuteApi.FileObjectCheckType checkType, JavaFileManager.Location location, String className, JavaFileObject.Kind kind, GeneratedFileObjectMatcher generatedJavaFileObjectCheck);

        /**
         * When no source is given, the executor compiles the default source that ships with the
         * library.
         */
        UnitTestBuilder useSource(JavaFileObject source);

        <PROCESSOR_UNDER_TEST extends Processor, ELEMENT_TYPE extends Element> UnitTestBuilder defineTestWithPassedInElement(Class<PROCESSOR_UNDER_TEST> processorUnderTestClass, Class<?> classToScan, Class<? extends Annotation> annotationToSearch, UnitTestForTestingAnnotationProcessors<PROCESSOR_UNDER_TEST, ELEMENT_TYPE> unitTestForTestingAnnotationProcessors);

        UnitTestBuilder expectWarningMessageThatContains(String... warningChecks);

        /**
         * The class is instantiated through its no-argument constructor and joins the compilation
         * after the library's own processor.
         */
        UnitTestBuilder useProcessor(Class<Processor> processor);

        UnitTestBuilder compilationShouldFail();

        <ELEMENT_TYPE extends Element> UnitTestBuilder defineTestWithPassedInElement(Class<?> classToScan, Class<? extends Annotation> annotationToSearch, UnitTest<ELEMENT_TYPE> unitTest);

        UnitTestCompileMessageCheckBuilder expectErrorMessage();

        UnitTestCompileMessageCheckBuilder expectMandatoryWarningMessage();

        /**
         * With this set, the unit test must throw this type or a subtype. Without it, anything the
         * unit test throws reaches the caller unchanged.
         */
        UnitTestBuilder expectedThrownException(Class<? extends Exception> expectedException);

        <PROCESSOR_UNDER_TEST extends Processor, ELEMENT_TYPE extends Element> UnitTestBuilder defineTest(Class<PROCESSOR_UNDER_TEST> processorUnderTestClass, UnitTestForTestingAnnotationProcessors<PROCESSOR_UNDER_TEST, ELEMENT_TYPE> unitTestForTestingAnnotationProcessors);

        <ELEMENT_TYPE extends Element> UnitTestBuilder defineTest(UnitTest<ELEMENT_TYPE> unitTest);

        UnitTestBuilder expectThatJavaFileObjectExists(JavaFileManager.Location location, String className, JavaFileObject.Kind kind);

        /**
         * Compiles, runs the unit test and checks the expectations; throws an AssertionError when one is not met.
         */
        void executeTest();

        UnitTestBuilder expectThatFileObjectExists(JavaFileManager.Location location, String packageName, String relativeName, GeneratedFileObjectMatcher... generatedFileObjectMatcher);

        UnitTestBuilder expectThatFileObjectExists(JavaFileManager.Location location, String packageName, String relativeName);

        /**
         * Returns the configuration type that CompileTestExecutor reads, without compiling.
         */
        CompilerTestBB createCompileTestConfiguration();

        UnitTestBuilder expectThatGeneratedSourceFileExists(String className, GeneratedFileObjectMatcher generatedJavaFileObjectCheck);
    }

    /**
     * Sets up a compiler message check of a unit test.
     */
    interface UnitTestCompileMessageCheckBuilder {

        /**
         * Same message check as for compilation tests, but the closing steps return the unit test
         * builder.
         */
        UnitTestCompileMessageCheckBuilder withLocale(Locale locale);

        UnitTestBuilder thatIsEqualTo(String expectedMessage);

        UnitTestCompileMessageCheckBuilder atLineNumber(Long lineNumber);

        UnitTestBuilder thatContains(String expectedContainedMessageToken);

        UnitTestCompileMessageCheckBuilder atSource(String source);

        UnitTestCompileMessageCheckBuilder atColumnNumber(Long columnNumber);
    }

    /**
     * The configuration of a test.
     */
    interface CompilerTestBB {

        /**
         * UNIT makes the executor add UnitTestProcessor first and fall back to the default source
         * when there are no sources.
         */
        CuteApi.TestType testType();

        /**
         * Null means the outcome of the compilation isn't checked; true or false must equal what
         * the compiler returned.
         */
        Boolean compilationSucceeded();

        /**
         * Instantiated afresh for every run, in list order.
         */
        List<Class<? extends Processor>> processors();

        List<String> compilerOptions();

        CuteApi.UnitTestType getPassInType();

        /**
         * Checked after the messages, in list order; the first failing check ends the test.
         */
        List<CuteApi.GeneratedFileObjectCheckBB> fileObjectChecks();

        Set<String> modules();

        List<GeneratedClassesTest> getGeneratedClassesTest();

        /**
         * Being a set, a source given twice is compiled once.
         */
        Set<JavaFileObject> sourceFiles();

        List<CuteApi.GeneratedJavaFileObjectCheckBB> javaFileObjectChecks();

        List<CuteApi.ResourceFileBB> resourceFiles();

        /**
         * May be null; the unit test then looks for PassIn in the compiled source.
         */
        CuteApi.PassInConfigurationBB passInConfiguration();

        UnitTestBase unitTest();

        /**
         * Null means whatever the unit test throws is rethrown as it was.
         */
        CuteApi.ExceptionCheckBB getExceptionChecks();

        /**
         * Each check needs at least one matching diagnostic; checks are independent, so one
         * diagnostic may satisfy several.
         */
        List<CuteApi.CompilerMessageCheckBB> compilerMessageChecks();
    }

    /**
     * Backing bean of a check for a file written by the compilation.
     */
    interface GeneratedFileObjectCheckBB extends CuteApi.GeneratedFileObjectCheckBB {
    }

    /**
     * Backing bean of a check for a Java file written by the compilation.
     */
    interface GeneratedJavaFileObjectCheckBB extends CuteApi.GeneratedJavaFileObjectCheckBB {
    }

    /**
     * Backing bean of a resource file.
     */
    interface ResourceFileBB extends CuteApi.ResourceFileBB {
    }

    /**
     * Backing bean saying which element and processor are passed into a unit test.
     */
    interface PassInConfigurationBB extends CuteApi.PassInConfigurationBB {
    }

    /**
     * Backing bean of the check of the exception a unit test throws.
     */
    interface ExceptionCheckBB extends CuteApi.ExceptionCheckBB {
    }

    /**
     * Backing bean of a check for a compiler message.
     */
    interface CompilerMessageCheckBB extends CuteApi.CompilerMessageCheckBB {
    }

    /**
     * Hands the given processor classes on as an array, in order.
     */
    class ProcessorConverter implements FluentApiConverter<Class<? extends Processor>[], Class<? extends Processor>[]> {

        /**
         * Returns the same array instance, so the order of the given classes is kept.
         */
        @Override
        public Class<? extends Processor>[] convert(Class<? extends Processor>[] processorTypes) {
            return processorTypes;
        }
    }

    /**
     * Converts the name of a location into its {@link StandardLocation}.
     */
    class StandardLocationStringToLocationConverter implements FluentApiConverter<String, JavaFileManager.Location> {

        /**
         * The name must be an exact StandardLocation constant name such as "CLASS_OUTPUT"; any
         * other name makes valueOf throw IllegalArgumentException.
         */
        @Override
        public JavaFileManager.Location convert(String locationName) {
            return StandardLocation.valueOf(locationName);
        }
    }

    /**
     * Closes a chain by handing out its configuration.
     */
    class ClosingCommand {

        /**
         * Returns its argument as it is, so the caller gets the very object the chain filled.
         */
        public static CompilerTestBB getConfig(CompilerTestBB compilerTestBB) {
            return compilerTestBB;
        }
    }

    /**
     * Closes a chain by running its test.
     */
    class ExecuteTestCommand {

        /**
         * A new executor per call keeps runs apart; its AssertionErrors propagate to the caller.
         */
        public static void executeTest(CompilerTestBB compilerTestBB) {
            new CompileTestExecutor(compilerTestBB).executeTest();
        }
    }
}
