/*
 * Takes the first place in the executor's processor list for unit tests. It declares "*", so the
 * compiler calls it even for sources without annotations, yet it returns false so later processors
 * still see every annotation. Its two package-visible fields are the only link back to the
 * executor: firstRound tells whether process ran at all, and thrown holds the unit test's failure.
 */
package io.welbetia.cute;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementScanner9;

/**
 * The processor that runs a unit test inside a compilation. In the first round it finds the one
 * element to pass in and calls the unit test once, with the compilation's processing environment.
 * Whatever the unit test throws is kept in {@link #thrown}, to be thrown after the compilation.
 */
class UnitTestProcessor extends AbstractProcessor {

    /**
     * May be null, in which case PassIn is searched for in the compiled source.
     */
    private final CuteApi.PassInConfigurationBB passInConfiguration;

    private final UnitTestBase unitTest;

    /**
     * Cleared before the test runs, so later rounds, and a second attempt after a failure, skip
     * it.
     */
    boolean firstRound = true;

    /**
     * Also receives the AssertionError for a wrong element count, so that failure reaches the
     * caller through the same path as the test's own.
     */
    Throwable thrown;

    UnitTestProcessor(CuteApi.PassInConfigurationBB passInConfiguration, UnitTestBase unitTest) {
        this.passInConfiguration = passInConfiguration;
        this.unitTest = unitTest;
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        return Collections.singleton("*");
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        if (firstRound) {
            firstRound = false;
            try {
                runUnitTest(roundEnv);
            } catch (Throwable t) {
                thrown = t;
            }
        }
        // Returning false claims no annotation, leaving them all to the processors that follow.
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runUnitTest(RoundEnvironment roundEnv) {
        Class<? extends Annotation> annotationType = passInConfiguration != null && passInConfiguration.getAnnotationToScanFor() != null
                ? passInConfiguration.getAnnotationToScanFor() : PassIn.class;
        Class<?> classToScan = passInConfiguration != null ? passInConfiguration.getPassedInClass() : null;
        Set<Element> elements = new LinkedHashSet<>();
        if (classToScan != null) {
            // The passed-in class is read by the compiler from the class path, with all it encloses.
            new ElementScanner9<Void, Void>() {
                @Override
                public Void scan(Element element, Void parameter) {
                    if (element.getAnnotation(annotationType) != null) {
                        elements.add(element);
                    }
                    return super.scan(element, parameter);
                }
            }.scan(processingEnv.getElementUtils().getTypeElement(classToScan.getCanonicalName()));
        } else {
            // Only elements of this first round's root sources are considered.
            elements.addAll(roundEnv.getElementsAnnotatedWith(annotationType));
        }
        // Zero or several matches both fail; for example, two annotated methods give "found 2"
        // together with both elements.
        if (elements.size() != 1) {
            throw new AssertionError("Expected exactly one element annotated with " + annotationType.getName()
                    + (classToScan != null ? " in class " + classToScan.getName() : " in the compiled source") + ", but found " + elements.size() + ": " + elements);
        }
        Element element = elements.iterator().next();
        if (unitTest instanceof UnitTestForTestingAnnotationProcessors) {
            // A fresh processor is initialised with the compilation's own environment, so it
            // shares the Filer, Messager and element utilities the test receives.
            Processor processor = CompileTestExecutor.createProcessor(passInConfiguration.getPassedInProcessor());
            processor.init(processingEnv);
            ((UnitTestForTestingAnnotationProcessors) unitTest).unitTest(processor, processingEnv, element);
        } else {
            ((UnitTest) unitTest).unitTest(processingEnv, element);
        }
    }
}
