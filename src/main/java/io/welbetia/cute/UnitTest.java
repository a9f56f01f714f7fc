package io.welbetia.cute;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;

/**
 * A unit test run inside a compilation.
 *
 * @param <E> the type of the element passed in
 */
public interface UnitTest<E extends Element> extends UnitTestBase {

    /**
     * Runs the test.
     *
     * @param processingEnvironment the processing environment of the compilation
     * @param element               the element passed in
     */
    void unitTest(ProcessingEnvironment processingEnvironment, E element);
}
