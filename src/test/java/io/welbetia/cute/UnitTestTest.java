/*
 * Exercises the unit-test side of CompileTestBuilder, in which a lambda runs during annotation
 * processing against one chosen element. With no source given, the builder compiles
 * DefaultTestClass and hands over its PassIn-marked type; useSource with a custom annotation picks
 * another element, and defineTestWithPassedInElement picks one from a class read from the class
 * path. A failing assertion inside the lambda, a wrong or missing expected exception and compile
 * errors before processing all become AssertionErrors, checked through
 * CompilationTestTest.assertFails. ClaimingProcessor shows that the lambda still runs when another
 * processor claims PassIn.
 */
package io.welbetia.cute;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests of unit tests run through {@link CompileTestBuilder}.
 */
public class UnitTestTest {

    /**
     * Runtime retention keeps the annotation in the class file, where the compiler must find it on
     * the parameter of Scanned.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Marker {
    }

    /**
     * A class of the caller's, read by the compiler from the class path.
     */
    static class Scanned {

        /**
         * Only the second parameter is marked, so exactly one element matches and its name is
         * "marked".
         */
        void take(String unmarked, @Marker String marked) {
        }
    }

    /**
     * Marker sits on the method run, so the element handed over is an ExecutableElement.
     */
    static final JavaFileObject MARKED_SOURCE = CompilationTestTest.source("b.Target",
            "package b;\npublic class Target {\n    @io.welbetia.cute.UnitTestTest.Marker\n    void run() {\n    }\n}\n");

    @SuppressWarnings("unchecked")
    @Test
    public void defaultSourceElement() {
        CompileTestBuilder.unitTest()
                .useProcessor((Class<Processor>) (Class<?>) CompilationTestTest.GeneratingProcessor.class)
                .defineTest((ProcessingEnvironment env, TypeElement element) -> {
                    Assert.assertEquals("io.welbetia.cute.DefaultTestClass", element.getQualifiedName().toString());
                    // The environment is live, so it can look up JDK types during the test.
                    Assert.assertEquals(ElementKind.CLASS, env.getElementUtils().getTypeElement("java.lang.String").getKind());
                })
                .compilationShouldSucceed()
                .expectThatGeneratedSourceFileExists("gen.DefaultTestClassGenerated", null)
                .executeTest();
    }

    @Test
    public void customAnnotationInGivenSource() {
        CompileTestBuilder.unitTest().useSource(MARKED_SOURCE)
                .defineTest(Marker.class, (ProcessingEnvironment env, ExecutableElement element) -> Assert.assertEquals("run", element.getSimpleName().toString()))
                .executeTest();
    }

    @Test
    public void passedInElementOfCallersClass() {
        CompileTestBuilder.unitTest()
                .defineTestWithPassedInElement(Scanned.class, Marker.class, (ProcessingEnvironment env, VariableElement element) -> {
                    Assert.assertEquals("marked", element.getSimpleName().toString());
                    Assert.assertEquals(ElementKind.PARAMETER, element.getKind());
                })
                .executeTest();
    }

    @Test
    public void processorUnderTest() {
        CompileTestBuilder.unitTest()
                .defineTest(CompilationTestTest.GeneratingProcessor.class, (CompilationTestTest.GeneratingProcessor processor, ProcessingEnvironment env, TypeElement element) -> {
                    // Without a source or annotation given, the element is again the default
                    // class.
                    Assert.assertEquals("DefaultTestClass", element.getSimpleName().toString());
                    // init() may only be called once, so this shows the processor was initialised
                    Assert.assertThrows(IllegalStateException.class, () -> processor.init(env));
                })
                .executeTest();
    }

    @Test
    public void processorUnderTestWithPassedInElement() {
        CompileTestBuilder.unitTest()
                .defineTestWithPassedInElement(CompilationTestTest.GeneratingProcessor.class, Scanned.class, Marker.class,
                        (CompilationTestTest.GeneratingProcessor processor, ProcessingEnvironment env, VariableElement element) -> {
                            Assert.assertEquals("marked", element.getSimpleName().toString());
                            Assert.assertThrows(IllegalStateException.class, () -> processor.init(env));
                        })
                .executeTest();
    }

    @Test
    public void expectedThrownException() {
        // The same lambda is reused below: it always throws, so only the expected type decides the
        // outcome.
        UnitTest<Element> throwing = (env, element) -> {
            throw new IllegalArgumentException("thrown");
        };
        // IllegalArgumentException is a subclass of RuntimeException, so the expectation is met
        // and the run succeeds.
        CompileTestBuilder.unitTest().defineTest(throwing).expectedThrownException(RuntimeException.class).compilationShouldSucceed().executeTest();
        // The message names the expected type and the thrown exception with its message.
        CompilationTestTest.assertFails("Expected the unit test to throw java.lang.IllegalStateException, but it threw java.lang.IllegalArgumentException: thrown",
                () -> CompileTestBuilder.unitTest().defineTest(throwing).expectedThrownException(IllegalStateException.class).executeTest());
        CompilationTestTest.assertFails("Expected the unit test to throw java.lang.IllegalStateException, but nothing was thrown",
                () -> CompileTestBuilder.unitTest().defineTest((env, element) -> { }).expectedThrownException(IllegalStateException.class).executeTest());
    }

    @Test
    public void failingAssertionReachesCaller() {
        // An assertion that fails inside the compilation still reaches the caller as an
        // AssertionError with its own message.
        CompilationTestTest.assertFails("inside the compilation",
                () -> CompileTestBuilder.unitTest().defineTest((env, element) -> Assert.fail("inside the compilation")).executeTest());
    }

    /**
     * Claims the default annotation, so no processor after it is called for it.
     */
    @SupportedAnnotationTypes("io.welbetia.cute.PassIn")
    @SupportedSourceVersion(SourceVersion.RELEASE_17)
    public static class ClaimingProcessor extends AbstractProcessor {

        @Override
        public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
            // Returning true claims PassIn, so processors after this one are not called for that
            // annotation.
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void unitTestIsNeverSkipped() {
        // The lambda still runs, as the failure raised inside it shows, even though PassIn was
        // claimed.
        CompilationTestTest.assertFails("inside the compilation", () -> CompileTestBuilder.unitTest().useProcessor((Class<Processor>) (Class<?>) ClaimingProcessor.class)
                .defineTest((env, element) -> Assert.fail("inside the compilation")).executeTest());
        // A field type with no name is a syntax error, so the compiler stops before processing and
        // the lambda never runs; the message then lists the errors found.
        CompilationTestTest.assertFails("Expected the unit test to run, but the compilation ended before annotation processing. Messages found:\nERROR /b/Target.java:",
                () -> CompileTestBuilder.unitTest().useSource(CompilationTestTest.source("b.Target", "package b;\npublic class Target {\n    int\n}\n"))
                        .defineTest((env, element) -> Assert.fail("inside the compilation")).executeTest());
    }

    @Test
    public void missingElement() {
        // The default source has no Marker element, so 0 are found; the annotation is named by its
        // binary name with $.
        CompilationTestTest.assertFails("Expected exactly one element annotated with io.welbetia.cute.UnitTestTest$Marker in the compiled source, but found 0",
                () -> CompileTestBuilder.unitTest().defineTest(Marker.class, (env, element) -> { }).executeTest());
    }

    @Test
    public void messagePrintedByUnitTest() {
        CompileTestBuilder.unitTest()
                .defineTest((env, element) -> env.getMessager().printMessage(Diagnostic.Kind.WARNING, "seen " + element.getSimpleName(), element))
                .expectWarningMessage().atSource("DefaultTestClass.java").atLineNumber(4L).thatIsEqualTo("seen DefaultTestClass")
                .executeTest();
    }
}
