package io.welbetia.cute;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.Processor;
import javax.lang.model.element.Element;

/**
 * A unit test run inside a compilation that gets an initialised processor.
 *
 * @param <P> the type of the processor under test
 * @param <E> the type of the element passed in
 */
public interface UnitTestForTestingAnnotationProcessors<P extends Processor, E extends Element> extends UnitTestBase {

    /**
     * Runs the test.
     *
     * @param unit                  the processor under test, initialised with the processing environment
     * @param processingEnvironment the processing environment of the compilation
     * @param element               the element passed in
     */
    void unitTest(P unit, ProcessingEnvironment processingEnvironment, E element);
}
