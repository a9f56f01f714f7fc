/*
 * Checks run in a fixed order and stop at the first failure. First come whether the unit test ran
 * and what it threw, then the compilation result, then the message checks, then the file checks.
 * An executor holds only its configuration. The compiler, file manager, diagnostics and temporary
 * folder are created anew in each executeTest call and are closed or deleted before it returns.
 */
package io.welbetia.cute;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.processing.Processor;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;

/**
 * Runs the test a configuration describes. Its sources, or for a unit test without sources the
 * default source, are compiled with the JDK's compiler and exactly its processors, what the
 * compilation writes is kept in a new temporary folder, and the result, the compiler's messages
 * and the written files are checked against the expectations. A unit test runs inside the
 * compilation through {@link UnitTestProcessor}. Every failed check throws an AssertionError.
 */
final class CompileTestExecutor {

    /**
     * Resolved as a class path resource next to this class; the same name ends the URI of the
     * in-memory default source.
     */
    private static final String DEFAULT_SOURCE = "DefaultTestClass.java";

    private final CompileTestBuilderApi.CompilerTestBB config;

    CompileTestExecutor(CompileTestBuilderApi.CompilerTestBB config) {
        this.config = config;
    }

    /**
     * The temporary folder is removed even when a check throws. IOExceptions are rethrown
     * unchecked, while AssertionErrors pass through unchanged.
     */
    void executeTest() {
        try {
            Path outputFolder = Files.createTempDirectory("cute");
            try {
                compileAndCheck(outputFolder);
            } finally {
                try (Stream<Path> paths = Files.walk(outputFolder)) {
                    // Reverse order puts every path after its children: ".../classes/demo" sorts
                    // after ".../classes", so each directory is already empty when it is deleted.
                    // The results of delete() are not checked.
                    paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void compileAndCheck(Path outputFolder) throws IOException {
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // The file manager stays open until checkFiles, because the written files are looked up
        // through it.
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, StandardCharsets.UTF_8)) {
            // Class files and generated sources go to separate fresh subfolders, which are exactly
            // where the CLASS_OUTPUT and SOURCE_OUTPUT checks look.
            fileManager.setLocationFromPaths(StandardLocation.CLASS_OUTPUT, Collections.singletonList(Files.createDirectory(outputFolder.resolve("classes"))));
            fileManager.setLocationFromPaths(StandardLocation.SOURCE_OUTPUT, Collections.singletonList(Files.createDirectory(outputFolder.resolve("sources"))));

            // Built per run in configuration order; setProcessors below replaces service-loader
            // discovery, so no other processor on the class path runs.
            List<Processor> processors = new ArrayList<>();
            for (Class<? extends Processor> processorType : config.processors()) {
                processors.add(createProcessor(processorType));
            }
            Set<JavaFileObject> sources = config.sourceFiles();
            UnitTestProcessor unitTestProcessor = null;
            if (config.testType() == CuteApi.TestType.UNIT) {
                // The library's own processor joins the compilation to run the unit test. It comes
                // first, so that no processor of the caller's claims the annotations before it is called.
                unitTestProcessor = new UnitTestProcessor(config.passInConfiguration(), config.unitTest());
                processors.add(0, unitTestProcessor);
                // The default source is used only when the unit test gave no source at all.
                if (sources.isEmpty()) {
                    sources = Collections.singleton(defaultSource());
                }
            }
            // A null writer sends extra compiler output to System.err; the null class list means
            // no class names are passed for annotation processing.
            JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnostics, config.compilerOptions(), null, sources);
            if (!config.modules().isEmpty()) {
                task.addModules(config.modules());
            }
            task.setProcessors(processors);
            // True when the compilation reported no errors.
            boolean succeeded = task.call();
            List<Diagnostic<? extends JavaFileObject>> messages = diagnostics.getDiagnostics();

            if (unitTestProcessor != null) {
                // firstRound still being true means process was never called, for instance when
                // the compilation stopped before annotation processing began.
                if (unitTestProcessor.firstRound) {
                    throw new AssertionError("Expected the unit test to run, but the compilation ended before annotation processing. Messages found:"
                            + describe(messages, null));
                }
                // The unit test's outcome is checked before the compilation result, so its own
                // failure is what the caller sees.
                checkThrown(unitTestProcessor.thrown);
            }
            checkCompilationResult(succeeded, messages);
            checkMessages(messages);
            checkFiles(fileManager);
        }
    }

    /**
     * Shared with UnitTestProcessor. Any reflective failure, including an exception thrown by the
     * constructor, arrives as a ReflectiveOperationException and is wrapped with it as the cause.
     */
    static <P extends Processor> P createProcessor(Class<P> processorType) {
        try {
            return processorType.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create processor " + processorType.getName() + " through its public no-argument constructor", e);
        }
    }

    /**
     * Reads the default source of unit tests, which ships with the library.
     */
    private static JavaFileObject defaultSource() throws IOException {
        String code;
        // Without a leading slash, the name is resolved in this class's package.
        try (InputStream in = CompileTestExecutor.class.getResourceAsStream(DEFAULT_SOURCE)) {
            code = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The URI path mirrors the package folder io/welbetia/cute, followed by the resource's
        // file name.
        return new SimpleJavaFileObject(URI.create("string:///io/welbetia/cute/" + DEFAULT_SOURCE), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return code;
            }
        };
    }

    /**
     * Throws what the unit test threw as it was, unless an exception was expected; then checks
     * that it was thrown and hands it to the check's assertion.
     */
    @SuppressWarnings("unchecked")
    private void checkThrown(Throwable thrown) {
        // A null check means no exception was expected, so Errors such as AssertionError, and
        // RuntimeExceptions, are rethrown unchanged.
        CuteApi.ExceptionCheckBB check = config.getExceptionChecks();
        if (check == null) {
            if (thrown instanceof Error) {
                throw (Error) thrown;
            }
            if (thrown != null) {
                throw (RuntimeException) thrown;
            }
            return;
        }
        // isInstance(null) is false, so a test that threw nothing fails here, and a subtype
        // passes. For example, an expected IllegalArgumentException is met by a
        // NumberFormatException.
        if (!check.getExceptionIsThrown().isInstance(thrown)) {
            throw new AssertionError("Expected the unit test to throw " + check.getExceptionIsThrown().getName() + ", but "
                    + (thrown != null ? "it threw " + thrown : "nothing was thrown"), thrown);
        }
        // The assertion runs only after the type matched, so it always gets a non-null exception
        // of the expected type.
        if (check.getExceptionAssertion() != null) {
            ((CuteApi.ExceptionAssertion<Exception>) check.getExceptionAssertion()).assertException((Exception) thrown);
        }
    }

    private void checkCompilationResult(boolean succeeded, List<Diagnostic<? extends JavaFileObject>> diagnostics) {
        Boolean expected = config.compilationSucceeded();
        // A null expectation skips the check; otherwise the Boolean is unboxed and compared with
        // the compiler's result.
        if (expected != null && expected != succeeded) {
            throw new AssertionError("Expected the compilation to " + (expected ? "succeed" : "fail") + ", but it "
                    + (succeeded ? "succeeded" : "failed") + ". Messages found:" + describe(diagnostics, null));
        }
    }

    private void checkMessages(List<Diagnostic<? extends JavaFileObject>> diagnostics) {
        for (CuteApi.CompilerMessageCheckBB check : config.compilerMessageChecks()) {
            // A single matching diagnostic satisfies the check; the failure message then lists
            // every diagnostic, rendered in the check's locale.
            if (diagnostics.stream().noneMatch(diagnostic -> matches(check, diagnostic))) {
                throw new AssertionError("Expected a " + check.getKind() + " message that "
                        + (check.getComparisonType() == CuteApi.CompilerMessageComparisonType.EQUALS ? "is equal to " : "contains ") + check.getSearchString()
                        + (check.atSource() != null ? " at source " + check.atSource() : "")
                        + (check.atLine() != null ? " at line " + check.atLine() : "")
                        + (check.atColumn() != null ? " at column " + check.atColumn() : "")
                        + ", but none was found. Messages found:" + describe(diagnostics, check.withLocale()));
            }
        }
    }

    private static boolean matches(CuteApi.CompilerMessageCheckBB check, Diagnostic<? extends JavaFileObject> diagnostic) {
        // A diagnostic is rejected when its kind, source, line or column differs; each of source,
        // line and column is compared only when the check sets it. Kinds are matched by constant
        // name. A diagnostic without position reports Diagnostic.NOPOS (-1), so a check naming a
        // line or column never matches it.
        if (diagnostic.getKind() != Diagnostic.Kind.valueOf(check.getKind().name())
                || check.atSource() != null && (diagnostic.getSource() == null || !diagnostic.getSource().getName().matches("(.*[/\\\\])?" + Pattern.quote(check.atSource())))
                || check.atLine() != null && diagnostic.getLineNumber() != check.atLine()
                || check.atColumn() != null && diagnostic.getColumnNumber() != check.atColumn()) {
            return false;
        }
        // getMessage with a null locale renders in the default locale.
        String message = diagnostic.getMessage(check.withLocale());
        if (check.getComparisonType() == CuteApi.CompilerMessageComparisonType.EQUALS) {
            // Only the first search string is compared, and the whole message must equal it.
            return message.equals(check.getSearchString().get(0));
        }
        // Every search string must occur in the same message, in any order; an empty list matches
        // any diagnostic that passed the filters above.
        return check.getSearchString().stream().allMatch(message::contains);
    }

    /**
     * Each entry starts on a new line after "Messages found:", for example "WARNING
     * /demo/Greeter.java:3:5: text"; an empty list gives " none".
     */
    private static String describe(List<Diagnostic<? extends JavaFileObject>> diagnostics, Locale locale) {
        if (diagnostics.isEmpty()) {
            return " none";
        }
        return diagnostics.stream()
                .map(diagnostic -> "\n" + diagnostic.getKind()
                        + (diagnostic.getSource() != null ? " " + diagnostic.getSource().getName() + ":" + diagnostic.getLineNumber() + ":" + diagnostic.getColumnNumber() : "")
                        + ": " + diagnostic.getMessage(locale))
                .collect(Collectors.joining());
    }

    private void checkFiles(StandardJavaFileManager fileManager) throws IOException {
        for (CuteApi.GeneratedFileObjectCheckBB check : config.fileObjectChecks()) {
            // Only output locations are looked up, so any other location yields no file: an EXISTS
            // check fails and a DOESNT_EXIST check passes. The lookup gives null when the file
            // wasn't written.
            FileObject file = check.getLocation().isOutputLocation() ? fileManager.getFileForInput(check.getLocation(), check.getPackageName(), check.getRelativeName()) : null;
            checkFile(check.getCheckType(), file, "the file '" + check.getRelativeName() + "' in package '" + check.getPackageName() + "' at " + check.getLocation().getName(),
                    check.getGeneratedFileObjectMatchers());
        }
        for (CuteApi.GeneratedJavaFileObjectCheckBB check : config.javaFileObjectChecks()) {
            // The class name is looked up by kind, so "demo.Greeter" with CLASS resolves to
            // demo/Greeter.class under the classes folder.
            FileObject file = check.getLocation().isOutputLocation() ? fileManager.getJavaFileForInput(check.getLocation(), check.getClassName(), check.getKind()) : null;
            checkFile(check.getCheckType(), file, "the " + check.getKind() + " file of class '" + check.getClassName() + "' at " + check.getLocation().getName(),
                    check.getGeneratedFileObjectMatcher() != null ? new GeneratedFileObjectMatcher[]{check.getGeneratedFileObjectMatcher()} : null);
        }
    }

    private static void checkFile(CuteApi.FileObjectCheckType checkType, FileObject file, String description, GeneratedFileObjectMatcher[] matchers) throws IOException {
        if (checkType == CuteApi.FileObjectCheckType.DOESNT_EXIST) {
            if (file != null) {
                throw new AssertionError("Expected " + description + " not to exist, but the compilation wrote it");
            }
            return;
        }
        if (file == null) {
            throw new AssertionError("Expected " + description + " to exist, but the compilation didn't write it");
        }
        if (matchers != null) {
            // Matchers run in order and stop at the first false; an IOException from a matcher
            // propagates and leaves executeTest as an UncheckedIOException.
            for (int i = 0; i < matchers.length; i++) {
                if (!matchers[i].check(file)) {
                    throw new AssertionError("Expected " + description + " to match, but matcher " + (i + 1) + " of " + matchers.length + " returned false for it");
                }
            }
        }
    }
}
