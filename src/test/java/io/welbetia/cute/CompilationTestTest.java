/*
 * Exercises the compilation-test side of CompileTestBuilder against sources held in strings and
 * one small processor. HELLO compiles cleanly and BROKEN fails on an undeclared type, so each
 * chain can check a known success or failure. GeneratingProcessor writes a resource, a generated
 * source and a note for every root type, which gives the file and message checks something to
 * find. assertFails runs a whole builder chain and matches the AssertionError text, so the
 * expected strings pin down the builder's failure messages. generatingTest holds the setup that
 * the processor tests share.
 */
package io.welbetia.cute;

import io.welbetia.fluapigen.validation.api.ValidatorException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardLocation;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests of compilation tests run through {@link CompileTestBuilder}.
 */
public class CompilationTestTest {

    /**
     * Its only root type is Hello, so GeneratingProcessor writes gen/Hello.txt, gen.HelloGenerated
     * and the note "processed Hello".
     */
    static final JavaFileObject HELLO = source("a.Hello", "package a;\npublic class Hello {\n}\n");

    /**
     * Fails with "cannot find symbol" because Unknown is declared nowhere; the field sits on the
     * third line at column 5, which the message tests depend on.
     */
    static final JavaFileObject BROKEN = source("a.Broken", "package a;\npublic class Broken {\n    Unknown field;\n}\n");

    static JavaFileObject source(String className, String code) {
        return new SimpleJavaFileObject(URI.create("string:///" + className.replace('.', '/') + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                // Ignores the encoding flag and always hands back the code it was given.
                return code;
            }
        };
    }

    /**
     * For each class it is given, writes a resource, a generated source and a note.
     */
    @SupportedAnnotationTypes("*")
    @SupportedSourceVersion(SourceVersion.RELEASE_17)
    public static class GeneratingProcessor extends AbstractProcessor {

        @Override
        public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
            // Only root types are taken, and in later rounds the root elements include sources
            // generated in the round before.
            for (TypeElement type : ElementFilter.typesIn(roundEnv.getRootElements())) {
                String name = type.getSimpleName().toString();
                // Without this skip, HelloGenerated would make HelloGeneratedGenerated in the next
                // round, and so on in every round without end.
                if (name.endsWith("Generated")) {
                    continue;
                }
                // Both writers are closed by try-with-resources; the Filer throws an IOException
                // if the same file is created twice, and that is rethrown unchecked because
                // process cannot declare checked exceptions.
                try (Writer resource = processingEnv.getFiler().createResource(StandardLocation.CLASS_OUTPUT, "gen", name + ".txt").openWriter();
                     Writer source = processingEnv.getFiler().createSourceFile("gen." + name + "Generated").openWriter()) {
                    resource.write("made for " + type.getQualifiedName());
                    source.write("package gen;\npublic class " + name + "Generated {\n}\n");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                processingEnv.getMessager().printMessage(Diagnostic.Kind.NOTE, "processed " + name);
            }
            // Returning false claims nothing, so other processors still see the annotations even
            // though this one supports "*".
            return false;
        }
    }

    /**
     * A processor without a public no-argument constructor.
     */
    public static class PrivateProcessor extends GeneratingProcessor {

        /**
         * Having only this private constructor, the class is one that rejectsInvalidArguments
         * expects addProcessors to refuse with a ValidatorException.
         */
        private PrivateProcessor() {
        }
    }

    static GeneratedFileObjectMatcher contentIs(String expected) {
        // Matches only when the whole content equals the expected text exactly, not just a part of
        // it.
        return fileObject -> fileObject.getCharContent(false).toString().equals(expected);
    }

    /**
     * Passes only when the chain throws an AssertionError whose message contains the given text;
     * any other exception propagates and fails the calling test.
     */
    static void assertFails(String expectedInMessage, Runnable test) {
        try {
            test.run();
        } catch (AssertionError e) {
            // The actual message is used as the assertion text, so a mismatch shows what the
            // builder really reported.
            Assert.assertTrue(e.getMessage(), e.getMessage().contains(expectedInMessage));
            return;
        }
        // This sits outside the try, so the catch cannot swallow the AssertionError it throws when
        // the chain completes without failing.
        Assert.fail("Expected an AssertionError");
    }

    private static CompileTestBuilderApi.CompilationTestBuilder generatingTest() {
        return CompileTestBuilder.compilationTest().addSources(HELLO).addProcessors(GeneratingProcessor.class).compilationShouldSucceed();
    }

    @Test
    public void compilesWithProcessor() {
        // Every given string has to appear in one note, and "processed Hello" holds both.
        generatingTest().expectNoteMessageThatContains("processed", "Hello").executeTest();
    }

    @Test
    public void compilationResultIsChecked() {
        CompileTestBuilder.compilationTest().addSources(BROKEN).compilationShouldFail().executeTest();
        // The same broken source under the opposite expectation has to turn into an
        // AssertionError.
        assertFails("Expected the compilation to succeed, but it failed", () -> CompileTestBuilder.compilationTest().addSources(BROKEN).compilationShouldSucceed().executeTest());
    }

    @Test
    public void optionsAndModulesReachTheCompiler() {
        JavaFileObject deprecated = source("a.Old", "package a;\npublic class Old {\n    int year = new java.util.Date().getYear();\n}\n");
        // Without -Xlint:deprecation javac would print only a summary note, so the option must
        // reach the compiler for the getYear() warning to appear.
        CompileTestBuilder.compilationTest().addSources(deprecated).useCompilerOptions("-Xlint:deprecation").expectMandatoryWarningMessageThatContains("getYear()", "deprecated").executeTest();
        // The unknown module name makes the compiler fail, and its error names the module.
        CompileTestBuilder.compilationTest().addSources(HELLO).useModules("no.such.module").compilationShouldFail().expectErrorMessageThatContains("no.such.module").executeTest();
    }

    @Test
    public void messageCheckWithPositionAndLocale() {
        // Both checks target the same diagnostic: the first asks for Japanese text, and the
        // second, with no locale given, expects the English text.
        CompileTestBuilder.compilationTest().addSources(BROKEN)
                .expectErrorMessage().atSource("a/Broken.java").atLineNumber(3L).atColumnNumber(5L).withLocale(Locale.JAPANESE).thatContains("シンボルを見つけられません")
                .expectErrorMessage().atLineNumber(3L).thatIsEqualTo("cannot find symbol\n  symbol:   class Unknown\n  location: class a.Broken")
                .executeTest();
    }

    @Test
    public void messageNotFound() {
        assertFails("Expected a ERROR message that contains [cannot find symbol] at line 2, but none was found. Messages found:\nERROR /a/Broken.java:3:5: cannot find symbol",
                () -> CompileTestBuilder.compilationTest().addSources(BROKEN).expectErrorMessage().atLineNumber(2L).withLocale(Locale.ENGLISH).thatContains("cannot find symbol").executeTest());
        // No root type is named World, so no note holds both strings.
        assertFails("Expected a NOTE message that contains [processed, World]", () -> generatingTest().expectNoteMessageThatContains("processed", "World").executeTest());
        JavaFileObject notBroken = source("a.NotBroken", "package a;\npublic class NotBroken {\n    Unknown field;\n}\n");
        // The path /a/NotBroken.java ends in "Broken.java", yet it is not accepted, so atSource is
        // not a plain suffix match on the text.
        assertFails("Expected a ERROR message that contains [cannot find symbol] at source Broken.java, but none was found",
                () -> CompileTestBuilder.compilationTest().addSources(notBroken).expectErrorMessage().atSource("Broken.java").thatContains("cannot find symbol").executeTest());
    }

    @Test
    public void resourceFiles() {
        // The resource exists with exactly the written text, and World.txt never does because only
        // Hello is compiled.
        generatingTest()
                .expectThatFileObjectExists(StandardLocation.CLASS_OUTPUT, "gen", "Hello.txt", contentIs("made for a.Hello"))
                .expectThatFileObjectDoesntExist(StandardLocation.CLASS_OUTPUT, "gen", "World.txt")
                .executeTest();
        // Matchers are counted from 1 in the message; the first passes and the second fails.
        assertFails("Expected the file 'Hello.txt' in package 'gen' at CLASS_OUTPUT to match, but matcher 2 of 2 returned false",
                () -> generatingTest().expectThatFileObjectExists(StandardLocation.CLASS_OUTPUT, "gen", "Hello.txt", contentIs("made for a.Hello"), contentIs("other")).executeTest());
        assertFails("Expected the file 'Hello.txt' in package 'gen' at CLASS_OUTPUT not to exist, but the compilation wrote it",
                () -> generatingTest().expectThatFileObjectDoesntExist(StandardLocation.CLASS_OUTPUT, "gen", "Hello.txt").executeTest());
        // The resource was written to CLASS_OUTPUT, so the same name at SOURCE_OUTPUT is absent.
        assertFails("Expected the file 'Hello.txt' in package 'gen' at SOURCE_OUTPUT to exist, but the compilation didn't write it",
                () -> generatingTest().expectThatFileObjectExists(StandardLocation.SOURCE_OUTPUT, "gen", "Hello.txt").executeTest());
    }

    @Test
    public void generatedSourceAndClassFiles() {
        // The generated source is compiled in a later round, so its class file also lands in
        // CLASS_OUTPUT; the null passed to expectThatJavaFileObject means existence is checked
        // without looking at the content.
        generatingTest()
                .expectThatGeneratedSourceFileExists("gen.HelloGenerated", contentIs("package gen;\npublic class HelloGenerated {\n}\n"))
                .expectThatJavaFileObjectExists(StandardLocation.CLASS_OUTPUT, "gen.HelloGenerated", JavaFileObject.Kind.CLASS)
                .expectThatJavaFileObject(CuteApi.FileObjectCheckType.EXISTS, StandardLocation.CLASS_OUTPUT, "a.Hello", JavaFileObject.Kind.CLASS, null)
                .expectThatJavaFileObjectDoesntExist(StandardLocation.CLASS_OUTPUT, "a.World", JavaFileObject.Kind.CLASS)
                .executeTest();
        // Class files go to CLASS_OUTPUT, so the same class looked up at CLASS_PATH is not found.
        assertFails("Expected the CLASS file of class 'a.Hello' at CLASS_PATH to exist",
                () -> generatingTest().expectThatJavaFileObjectExists(StandardLocation.CLASS_PATH, "a.Hello", JavaFileObject.Kind.CLASS).executeTest());
    }

    @Test
    public void createsConfigurationWithoutCompiling() {
        // Nothing is compiled here, which is why BROKEN paired with compilationShouldSucceed
        // raises no error.
        CompileTestBuilderApi.CompilerTestBB config = CompileTestBuilder.compilationTest().addSources(BROKEN).addProcessors(GeneratingProcessor.class)
                .useCompilerOptions("-Xlint:all").compilationShouldSucceed().createCompileTestConfiguration();
        // A chain started with compilationTest() is recorded as BLACK_BOX.
        Assert.assertEquals(CuteApi.TestType.BLACK_BOX, config.testType());
        Assert.assertEquals(Collections.singletonList(GeneratingProcessor.class), config.processors());
        Assert.assertEquals(Collections.singletonList("-Xlint:all"), config.compilerOptions());
        Assert.assertEquals(Collections.singleton(BROKEN), config.sourceFiles());
    }

    @Test
    public void rejectsInvalidArguments() {
        CompileTestBuilderApi.CompilationTestBuilder builder = CompileTestBuilder.compilationTest();
        // The cast makes the argument a null array, not an array holding one null; both calls must
        // be refused when they are made, before any compilation.
        for (Runnable invalid : Arrays.<Runnable>asList(() -> builder.expectNoteMessageThatContains((String[]) null), () -> builder.addProcessors(PrivateProcessor.class))) {
            Assert.assertThrows(ValidatorException.class, invalid::run);
        }
    }
}
