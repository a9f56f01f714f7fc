/*
 * Shows the three ways a test ends. A compilation test compiles an in-memory source and expects
 * success and a written class file. A unit test gets the annotated element of the library's
 * default source and reports a note through the compiler's Messager. A compilation test with an
 * unmet expectation throws an AssertionError, which is caught and printed.
 */
import io.welbetia.cute.CompileTestBuilder;

import java.net.URI;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.TypeElement;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardLocation;

/**
 * Runs one compilation test and one unit test with the library and prints their outcome.
 */
public class Example {

    public static void main(String[] args) {
        // The URI path ends in Greeter.java, so the compiler accepts the public class Greeter
        // declared in this source.
        JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///demo/Greeter.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return "package demo;\npublic class Greeter {\n    String greet() { return \"hello\"; }\n}\n";
            }
        };

        // A compilation test: the source compiles and its class file is written.
        CompileTestBuilder.compilationTest()
                .addSources(source)
                .compilationShouldSucceed()
                .expectThatJavaFileObjectExists(StandardLocation.CLASS_OUTPUT, "demo.Greeter", JavaFileObject.Kind.CLASS)
                .executeTest();
        // Reached only when executeTest returned, since every failed expectation throws instead.
        System.out.println("compilation test: passed");

        // A unit test: runs inside a compilation with the element of the default source.
        CompileTestBuilder.unitTest()
                .defineTest((ProcessingEnvironment processingEnvironment, TypeElement element) -> {
                    // No source was added, so the element comes from the default source: the one
                    // element there carrying PassIn.
                    System.out.println("unit test: got element " + element.getQualifiedName());
                    // The note goes into the compilation's diagnostics, where the expectation
                    // below looks for it. The expected text relies on the default source's
                    // annotated class being named DefaultTestClass.
                    processingEnvironment.getMessager().printMessage(Diagnostic.Kind.NOTE, "checked " + element.getSimpleName(), element);
                })
                .expectNoteMessageThatContains("checked DefaultTestClass")
                .executeTest();
        System.out.println("unit test: passed");

        // A wrong expectation throws an AssertionError that names the fault.
        try {
            // Greeter compiles without warnings, so no diagnostic matches the warning check and
            // executeTest throws. No outcome is expected here, so the compilation result itself is
            // not checked.
            CompileTestBuilder.compilationTest()
                    .addSources(source)
                    .expectWarningMessageThatContains("never printed")
                    .executeTest();
        } catch (AssertionError e) {
            // The message names the expected warning and lists the messages found, ending in "
            // none" when the compilation printed nothing.
            System.out.println("wrong expectation: " + e.getMessage());
        }
    }
}
