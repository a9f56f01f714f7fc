/*
 * Builds a compile-test configuration through an immutable fluent builder, then either passes it
 * to ExecuteTestCommand or returns it through ClosingCommand. The static entry points create a
 * TestTypeBuilderImpl with an empty stack, which picks the black-box or unit variant. Each later
 * call clones the current backing bean, changes the clone and wraps it in a new builder, so
 * earlier builder objects never see later changes. Message-check sub-builders keep the outer bean
 * on a Deque: an expect...Message call pushes it, and thatIsEqualTo or thatContains pops it,
 * appends the finished message check and resumes the outer builder.
 */
package io.welbetia.cute;

import io.welbetia.fluapigen.api.FluentApiConverter;
import io.welbetia.fluapigen.validation.api.HasNoArgConstructor;
import io.welbetia.fluapigen.validation.api.NotNull;
import io.welbetia.fluapigen.validation.api.ValidatorException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.processing.Processor;
import javax.lang.model.element.Element;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;

/**
 * Implementation of builder classes.
 * This class represents a static facade for the builder interfaces defined in {@link CompileTestBuilderApi}.
 */

public class CompileTestBuilder  {

    /**
     * Backing Bean implementation for CompilerTestBB.
     */
    static class CompilerTestBBImpl implements CompileTestBuilderApi.CompilerTestBB {
        /**
         * Set only by TestTypeBuilderImpl: BLACK_BOX on the compilationTest() path and UNIT on the
         * unitTest() path. No later builder method in this file changes it.
         */
        CuteApi.TestType testType;

        /**
         * Boxed so it has three states: null when neither compilationShouldSucceed nor
         * compilationShouldFail was called, otherwise true or false. The last of those two calls
         * in a chain wins.
         */
        Boolean compilationSucceeded;

        /**
         * Grown by addProcessors and replaced as a whole by useProcessor. Each clone gets a new
         * ArrayList holding the same Class references.
         */
        List<Class<? extends Processor>> processors = new ArrayList<>();

        /**
         * Replaced rather than appended by useCompilerOptions. Calling it with ("-a") and then
         * with ("-b") leaves only [-b].
         */
        List<String> compilerOptions = new ArrayList<>();

        /**
         * No builder method in this file assigns this field, so beans built here carry null for
         * it.
         */
        CuteApi.UnitTestType getPassInType;

        /**
         * Gets one entry per expectThatFileObjectExists or expectThatFileObjectDoesntExist call,
         * in call order. cloneBackingBean casts every entry to GeneratedFileObjectCheckBBImpl, so
         * each element must be of that class for cloning to work.
         */
        List<CuteApi.GeneratedFileObjectCheckBB> fileObjectChecks = new ArrayList<>();

        /**
         * A HashSet, so duplicates passed to useModules collapse and iteration order need not
         * match argument order. useModules replaces the whole set.
         */
        Set<String> modules = new HashSet<>();

        /**
         * Not filled by any method in this file. A clone copies the list container but shares its
         * elements.
         */
        List<GeneratedClassesTest> getGeneratedClassesTest = new ArrayList<>();

        /**
         * addSources adds to this set and useSource replaces it with one element. Because it is a
         * HashSet, adding the same JavaFileObject twice keeps one entry, with equality decided by
         * that object's own equals.
         */
        Set<JavaFileObject> sourceFiles = new HashSet<>();

        /**
         * Filled by the expectThatJavaFileObject... and expectThatGeneratedSourceFileExists
         * methods. Elements must be GeneratedJavaFileObjectCheckBBImpl, because cloneBackingBean
         * casts them to that class.
         */
        List<CuteApi.GeneratedJavaFileObjectCheckBB> javaFileObjectChecks = new ArrayList<>();

        /**
         * No method in this file adds to this list. When present, entries are deep-cloned as
         * ResourceFileBBImpl.
         */
        List<CuteApi.ResourceFileBB> resourceFiles = new ArrayList<>();

        /**
         * Each defineTest... variant replaces this as a whole, except defineTest(UnitTest), which
         * leaves it untouched.
         */
        CuteApi.PassInConfigurationBB passInConfiguration;

        /**
         * Set by every defineTest... variant. cloneBackingBean shares this reference, so the
         * builder chain and the final configuration all point at the same test object.
         */
        UnitTestBase unitTest;

        /**
         * Replaced by expectedThrownException, so only one expected exception is kept at a time.
         */
        CuteApi.ExceptionCheckBB getExceptionChecks;

        /**
         * Collects message checks from the ...ThatContains shortcuts and from the nested
         * message-check builders, in the order those calls finish.
         */
        List<CuteApi.CompilerMessageCheckBB> compilerMessageChecks = new ArrayList<>();

        /**
         * Makes the copy that every builder step works on. Collections get new containers, and
         * nested beans in lists or fields are cloned through their own cloneBackingBean, so
         * changing a check in the copy cannot reach the original. Enums, Booleans, Class objects,
         * JavaFileObjects, GeneratedClassesTest elements and unitTest are copied by reference. A
         * null collection stays null instead of becoming empty.
         */
        private CompilerTestBBImpl cloneBackingBean() {
            CompilerTestBBImpl thisClone = new CompilerTestBBImpl();
            thisClone.testType = this.testType;
            thisClone.compilationSucceeded = this.compilationSucceeded;
            thisClone.processors = this.processors != null ? new ArrayList<>(this.processors) : null;
            thisClone.compilerOptions = this.compilerOptions != null ? new ArrayList<>(this.compilerOptions) : null;
            thisClone.getPassInType = this.getPassInType;
            // The cast is needed because cloneBackingBean is private to each Impl class and not
            // part of the interface. Collectors.toCollection(ArrayList::new) guarantees a mutable
            // ArrayList, so later add calls on the clone succeed.
            thisClone.fileObjectChecks = this.fileObjectChecks != null ? this.fileObjectChecks.stream().map(e -> ((GeneratedFileObjectCheckBBImpl) e).cloneBackingBean()).collect(Collectors.toCollection(ArrayList::new)) : null;
            thisClone.modules = this.modules != null ? new HashSet<>(this.modules) : null;
            thisClone.getGeneratedClassesTest = this.getGeneratedClassesTest != null ? new ArrayList<>(this.getGeneratedClassesTest) : null;
            thisClone.sourceFiles = this.sourceFiles != null ? new HashSet<>(this.sourceFiles) : null;
            thisClone.javaFileObjectChecks = this.javaFileObjectChecks != null ? this.javaFileObjectChecks.stream().map(e -> ((GeneratedJavaFileObjectCheckBBImpl) e).cloneBackingBean()).collect(Collectors.toCollection(ArrayList::new)) : null;
            thisClone.resourceFiles = this.resourceFiles != null ? this.resourceFiles.stream().map(e -> ((ResourceFileBBImpl) e).cloneBackingBean()).collect(Collectors.toCollection(ArrayList::new)) : null;
            thisClone.passInConfiguration = this.passInConfiguration != null ? ((PassInConfigurationBBImpl) this.passInConfiguration).cloneBackingBean() : null;
            // Copied by reference: every clone in a chain holds the same test object.
            thisClone.unitTest = this.unitTest;
            thisClone.getExceptionChecks = this.getExceptionChecks != null ? ((ExceptionCheckBBImpl) this.getExceptionChecks).cloneBackingBean() : null;
            thisClone.compilerMessageChecks = this.compilerMessageChecks != null ? this.compilerMessageChecks.stream().map(e -> ((CompilerMessageCheckBBImpl) e).cloneBackingBean()).collect(Collectors.toCollection(ArrayList::new)) : null;
            return thisClone;
        }


        @Override
        public CuteApi.TestType testType() {
            return this.testType;
        }

        /**
         * This accessor and the others below return the live field, not a copy. A caller that
         * mutates a returned list changes this bean directly; the builders avoid that by cloning
         * before every step.
         */
        public Boolean compilationSucceeded() {
            return this.compilationSucceeded;
        }

        public List<Class<? extends Processor>> processors() {
            return this.processors;
        }

        public List<String> compilerOptions() {
            return this.compilerOptions;
        }

        public CuteApi.UnitTestType getPassInType() {
            return this.getPassInType;
        }

        public List<CuteApi.GeneratedFileObjectCheckBB> fileObjectChecks() {
            return this.fileObjectChecks;
        }

        public Set<String> modules() {
            return this.modules;
        }

        public List<GeneratedClassesTest> getGeneratedClassesTest() {
            return this.getGeneratedClassesTest;
        }

        @Override
        public Set<JavaFileObject> sourceFiles() {
            return this.sourceFiles;
        }

        public List<CuteApi.GeneratedJavaFileObjectCheckBB> javaFileObjectChecks() {
            return this.javaFileObjectChecks;
        }

        public List<CuteApi.ResourceFileBB> resourceFiles() {
            return this.resourceFiles;
        }

        public CuteApi.PassInConfigurationBB passInConfiguration() {
            return this.passInConfiguration;
        }

        public UnitTestBase unitTest() {
            return this.unitTest;
        }

        public CuteApi.ExceptionCheckBB getExceptionChecks() {
            return this.getExceptionChecks;
        }

        public List<CuteApi.CompilerMessageCheckBB> compilerMessageChecks() {
            return this.compilerMessageChecks;
        }

        @Override
        public String toString() {
            // Produces a brace-wrapped dump with one "name = value," line per field, including a
            // comma after the last one. Collections are joined as [a, b] and null fields print as
            // null. Example: a fresh bean prints compilationSucceeded = null but processors = [],
            // because that list starts empty rather than null.
            return "{\n" +
                    "testType = " + (testType != null ? testType.toString() : "null") + ",\n" +
                    "compilationSucceeded = " + (compilationSucceeded != null ? compilationSucceeded.toString() : "null") + ",\n" +
                    "processors = " + (processors != null ? processors.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "compilerOptions = " + (compilerOptions != null ? compilerOptions.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "getPassInType = " + (getPassInType != null ? getPassInType.toString() : "null") + ",\n" +
                    "fileObjectChecks = " + (fileObjectChecks != null ? fileObjectChecks.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "modules = " + (modules != null ? modules.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "getGeneratedClassesTest = " + (getGeneratedClassesTest != null ? getGeneratedClassesTest.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "sourceFiles = " + (sourceFiles != null ? sourceFiles.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "javaFileObjectChecks = " + (javaFileObjectChecks != null ? javaFileObjectChecks.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "resourceFiles = " + (resourceFiles != null ? resourceFiles.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "passInConfiguration = " + (passInConfiguration != null ? passInConfiguration.toString() : "null") + ",\n" +
                    "unitTest = " + (unitTest != null ? unitTest.toString() : "null") + ",\n" +
                    "getExceptionChecks = " + (getExceptionChecks != null ? getExceptionChecks.toString() : "null") + ",\n" +
                    "compilerMessageChecks = " + (compilerMessageChecks != null ? compilerMessageChecks.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "}";
        }
    }

    /**
     * Backing Bean implementation for ResourceFileBB.
     */
    static class ResourceFileBBImpl implements CompileTestBuilderApi.ResourceFileBB {
        /**
         * Neither field of this bean is set anywhere in this file. The clone copies both String
         * references.
         */
        String targetPackageNameOrAbsolutePath;

        String resource;


        private ResourceFileBBImpl cloneBackingBean() {
            ResourceFileBBImpl thisClone = new ResourceFileBBImpl();
            thisClone.targetPackageNameOrAbsolutePath = this.targetPackageNameOrAbsolutePath;
            thisClone.resource = this.resource;
            return thisClone;
        }


        public String targetPackageNameOrAbsolutePath() {
            return this.targetPackageNameOrAbsolutePath;
        }

        public String resource() {
            return this.resource;
        }

        @Override
        public String toString() {
            return "{\n" +
                    "targetPackageNameOrAbsolutePath = " + (targetPackageNameOrAbsolutePath != null ? targetPackageNameOrAbsolutePath.toString() : "null") + ",\n" +
                    "resource = " + (resource != null ? resource.toString() : "null") + ",\n" +
                    "}";
        }
    }

    /**
     * Backing Bean implementation for ExceptionCheckBB.
     */
    static class ExceptionCheckBBImpl implements CompileTestBuilderApi.ExceptionCheckBB {
        /**
         * Set by UnitTestBuilderImpl.expectedThrownException. The getExceptionAssertion field
         * below is never assigned in this file, so beans built here carry null for it.
         */
        Class<? extends Exception> getExceptionIsThrown;

        CuteApi.ExceptionAssertion<? extends Exception> getExceptionAssertion;


        /**
         * Shallow copy: the Class and the assertion object are shared with the original.
         */
        private ExceptionCheckBBImpl cloneBackingBean() {
            ExceptionCheckBBImpl thisClone = new ExceptionCheckBBImpl();
            thisClone.getExceptionIsThrown = this.getExceptionIsThrown;
            thisClone.getExceptionAssertion = this.getExceptionAssertion;
            return thisClone;
        }


        public Class<? extends Exception> getExceptionIsThrown() {
            return this.getExceptionIsThrown;
        }

        public CuteApi.ExceptionAssertion<? extends Exception> getExceptionAssertion() {
            return this.getExceptionAssertion;
        }

        @Override
        public String toString() {
            return "{\n" +
                    "getExceptionIsThrown = " + (getExceptionIsThrown != null ? getExceptionIsThrown.toString() : "null") + ",\n" +
                    "getExceptionAssertion = " + (getExceptionAssertion != null ? getExceptionAssertion.toString() : "null") + ",\n" +
                    "}";
        }
    }

    /**
     * Backing Bean implementation for PassInConfigurationBB.
     */
    static class PassInConfigurationBBImpl implements CompileTestBuilderApi.PassInConfigurationBB {
        /**
         * Which fields are filled depends on the defineTest... variant that created the bean; the
         * fields that variant does not set stay null.
         */
        Class<? extends Annotation> getAnnotationToScanFor;

        /**
         * Set to true by defineTest(annotation, test) and by both defineTestWithPassedInElement
         * variants. defineTest(processor, test) leaves it false.
         */
        @SuppressWarnings({"unused", "FieldCanBeLocal"})
        boolean getPassInElement = false; // default is set to false


        Class<?> getPassedInClass;

        Class<? extends Processor> getPassedInProcessor;


        /**
         * All four fields are references or primitives, so a field-by-field copy is enough for the
         * clone to be independent of later reassignment.
         */
        private PassInConfigurationBBImpl cloneBackingBean() {
            PassInConfigurationBBImpl thisClone = new PassInConfigurationBBImpl();
            thisClone.getAnnotationToScanFor = this.getAnnotationToScanFor;
            thisClone.getPassInElement = this.getPassInElement;
            thisClone.getPassedInClass = this.getPassedInClass;
            thisClone.getPassedInProcessor = this.getPassedInProcessor;
            return thisClone;
        }


        public Class<? extends Annotation> getAnnotationToScanFor() {
            return this.getAnnotationToScanFor;
        }

        public boolean getPassInElement() {
            return this.getPassInElement;
        }

        public Class<?> getPassedInClass() {
            return this.getPassedInClass;
        }

        public Class<? extends Processor> getPassedInProcessor() {
            return this.getPassedInProcessor;
        }

        @Override
        public String toString() {
            return "{\n" +
                    "getAnnotationToScanFor = " + (getAnnotationToScanFor != null ? getAnnotationToScanFor.toString() : "null") + ",\n" +
                    "getPassInElement = " + getPassInElement + ",\n" +
                    "getPassedInClass = " + (getPassedInClass != null ? getPassedInClass.toString() : "null") + ",\n" +
                    "getPassedInProcessor = " + (getPassedInProcessor != null ? getPassedInProcessor.toString() : "null") + ",\n" +
                    "}";
        }
    }

    /**
     * Backing Bean implementation for CompilerMessageCheckBB.
     */
    static class CompilerMessageCheckBBImpl implements CompileTestBuilderApi.CompilerMessageCheckBB {
        /**
         * Stays null unless withLocale is called. cloneBackingBean copies it with Locale.clone().
         */
        Locale withLocale;

        /**
         * Starts empty. The ...ThatContains shortcuts fill it with every string passed, while the
         * nested builders' thatIsEqualTo and thatContains replace it with a one-element list.
         */
        List<String> getSearchString = new ArrayList<>();

        /**
         * Stays null unless atColumnNumber is called, which stores the Long argument converted by
         * LongToIntegerConverter.
         */
        Integer atColumn;

        /**
         * Stays null unless atSource is called.
         */
        String atSource;

        /**
         * CONTAINS for the ...ThatContains shortcuts and for thatContains, EQUALS for
         * thatIsEqualTo. A nested builder leaves it null until one of those two closing calls
         * runs.
         */
        CuteApi.CompilerMessageComparisonType getComparisonType;

        /**
         * Chosen by the method that creates the check (NOTE, WARNING, MANDATORY_WARNING or ERROR)
         * and not changed afterward.
         */
        CuteApi.CompilerMessageKind getKind;

        /**
         * Stays null unless atLineNumber is called, which stores the Long argument converted by
         * LongToIntegerConverter.
         */
        Integer atLine;


        /**
         * The Locale is copied with clone() and the search list with a new ArrayList. Integers,
         * Strings and enums are shared, and that is enough for independence because those fields
         * are only ever reassigned, never mutated.
         */
        private CompilerMessageCheckBBImpl cloneBackingBean() {
            CompilerMessageCheckBBImpl thisClone = new CompilerMessageCheckBBImpl();
            thisClone.withLocale = this.withLocale != null ? (Locale) this.withLocale.clone() : null;
            thisClone.getSearchString = this.getSearchString != null ? new ArrayList<>(this.getSearchString) : null;
            thisClone.atColumn = this.atColumn;
            thisClone.atSource = this.atSource;
            thisClone.getComparisonType = this.getComparisonType;
            thisClone.getKind = this.getKind;
            thisClone.atLine = this.atLine;
            return thisClone;
        }


        public Locale withLocale() {
            return this.withLocale;
        }

        public List<String> getSearchString() {
            return this.getSearchString;
        }

        public Integer atColumn() {
            return this.atColumn;
        }

        public String atSource() {
            return this.atSource;
        }

        public CuteApi.CompilerMessageComparisonType getComparisonType() {
            return this.getComparisonType;
        }

        public CuteApi.CompilerMessageKind getKind() {
            return this.getKind;
        }

        public Integer atLine() {
            return this.atLine;
        }

        @Override
        public String toString() {
            return "{\n" +
                    "withLocale = " + (withLocale != null ? withLocale.toString() : "null") + ",\n" +
                    "getSearchString = " + (getSearchString != null ? getSearchString.stream().map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "atColumn = " + (atColumn != null ? atColumn.toString() : "null") + ",\n" +
                    "atSource = " + (atSource != null ? atSource.toString() : "null") + ",\n" +
                    "getComparisonType = " + (getComparisonType != null ? getComparisonType.toString() : "null") + ",\n" +
                    "getKind = " + (getKind != null ? getKind.toString() : "null") + ",\n" +
                    "atLine = " + (atLine != null ? atLine.toString() : "null") + ",\n" +
                    "}";
        }
    }

    /**
     * Backing Bean implementation for GeneratedJavaFileObjectCheckBB.
     */
    static class GeneratedJavaFileObjectCheckBBImpl implements CompileTestBuilderApi.GeneratedJavaFileObjectCheckBB {
        JavaFileManager.Location getLocation;

        CuteApi.FileObjectCheckType getCheckType;

        String getClassName;

        JavaFileObject.Kind getKind;

        /**
         * Null for the fixed-type expectThatJavaFileObjectExists and ...DoesntExist shortcuts; set
         * only by expectThatJavaFileObject and expectThatGeneratedSourceFileExists.
         */
        GeneratedFileObjectMatcher getGeneratedFileObjectMatcher;

        /**
         * Not assigned by any method in this file.
         */
        GeneratedClassesTestForSpecificClass getGeneratedClassesTest;


        /**
         * Every field is copied by reference, so the matcher and the class-test object are shared
         * between the original and the clone.
         */
        private GeneratedJavaFileObjectCheckBBImpl cloneBackingBean() {
            GeneratedJavaFileObjectCheckBBImpl thisClone = new GeneratedJavaFileObjectCheckBBImpl();
            thisClone.getLocation = this.getLocation;
            thisClone.getCheckType = this.getCheckType;
            thisClone.getClassName = this.getClassName;
            thisClone.getKind = this.getKind;
            thisClone.getGeneratedFileObjectMatcher = this.getGeneratedFileObjectMatcher;
            thisClone.getGeneratedClassesTest = this.getGeneratedClassesTest;
            return thisClone;
        }


        public JavaFileManager.Location getLocation() {
            return this.getLocation;
        }

        public CuteApi.FileObjectCheckType getCheckType() {
            return this.getCheckType;
        }

        public String getClassName() {
            return this.getClassName;
        }

        public JavaFileObject.Kind getKind() {
            return this.getKind;
        }

        public GeneratedFileObjectMatcher getGeneratedFileObjectMatcher() {
            return this.getGeneratedFileObjectMatcher;
        }

        public GeneratedClassesTestForSpecificClass getGeneratedClassesTest() {
            return this.getGeneratedClassesTest;
        }

        @Override
        public String toString() {
            return "{\n" +
                    "getLocation = " + (getLocation != null ? getLocation.toString() : "null") + ",\n" +
                    "getCheckType = " + (getCheckType != null ? getCheckType.toString() : "null") + ",\n" +
                    "getClassName = " + (getClassName != null ? getClassName.toString() : "null") + ",\n" +
                    "getKind = " + (getKind != null ? getKind.toString() : "null") + ",\n" +
                    "getGeneratedFileObjectMatcher = " + (getGeneratedFileObjectMatcher != null ? getGeneratedFileObjectMatcher.toString() : "null") + ",\n" +
                    "getGeneratedClassesTest = " + (getGeneratedClassesTest != null ? getGeneratedClassesTest.toString() : "null") + ",\n" +
                    "}";
        }
    }

    /**
     * Backing Bean implementation for GeneratedFileObjectCheckBB.
     */
    static class GeneratedFileObjectCheckBBImpl implements CompileTestBuilderApi.GeneratedFileObjectCheckBB {
        JavaFileManager.Location getLocation;

        CuteApi.FileObjectCheckType getCheckType;

        String getRelativeName;

        String getPackageName;

        /**
         * Holds the varargs array from expectThatFileObjectExists as passed. It stays null for the
         * three-argument overload and for DOESNT_EXIST checks.
         */
        GeneratedFileObjectMatcher[] getGeneratedFileObjectMatchers;


        private GeneratedFileObjectCheckBBImpl cloneBackingBean() {
            GeneratedFileObjectCheckBBImpl thisClone = new GeneratedFileObjectCheckBBImpl();
            thisClone.getLocation = this.getLocation;
            thisClone.getCheckType = this.getCheckType;
            thisClone.getRelativeName = this.getRelativeName;
            thisClone.getPackageName = this.getPackageName;
            // array.clone() gives a new array holding the same matcher objects. Replacing an
            // element in the copy leaves the original array unchanged, but the matchers themselves
            // are shared.
            thisClone.getGeneratedFileObjectMatchers = this.getGeneratedFileObjectMatchers != null ? this.getGeneratedFileObjectMatchers.clone() : null;
            return thisClone;
        }


        public JavaFileManager.Location getLocation() {
            return this.getLocation;
        }

        public CuteApi.FileObjectCheckType getCheckType() {
            return this.getCheckType;
        }

        public String getRelativeName() {
            return this.getRelativeName;
        }

        public String getPackageName() {
            return this.getPackageName;
        }

        public GeneratedFileObjectMatcher[] getGeneratedFileObjectMatchers() {
            return this.getGeneratedFileObjectMatchers;
        }

        @Override
        public String toString() {
            return "{\n" +
                    "getLocation = " + (getLocation != null ? getLocation.toString() : "null") + ",\n" +
                    "getCheckType = " + (getCheckType != null ? getCheckType.toString() : "null") + ",\n" +
                    "getRelativeName = " + (getRelativeName != null ? getRelativeName.toString() : "null") + ",\n" +
                    "getPackageName = " + (getPackageName != null ? getPackageName.toString() : "null") + ",\n" +
                    "getGeneratedFileObjectMatchers = " + (getGeneratedFileObjectMatchers != null ? Arrays.stream(getGeneratedFileObjectMatchers).map(e -> e.toString()).collect(Collectors.joining(", ", "[", "]")) : "null") + ",\n" +
                    "}";
        }
    }

    /**
     * Implementation for CompilationTestBuilder.
     */
    static class CompilationTestBuilderImpl implements CompileTestBuilderApi.CompilationTestBuilder {
        /**
         * Never modified after construction. Every step clones it first, so one builder can serve
         * as a shared base for several diverging chains.
         */
        final CompilerTestBBImpl backingBean;

        /**
         * Holds the outer CompilerTestBBImpl while a nested message-check builder is open. On
         * every path in this file a CompilationTestBuilderImpl receives an empty stack.
         */
        final Deque<Object> parentStack;

        /**
         * Copies the incoming stack into a new ArrayDeque, so pushes and pops made through one
         * builder cannot alter the stack of another.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        private CompilationTestBuilderImpl(Deque parentStack) {
            this.backingBean = new CompilerTestBBImpl();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        /**
         * Clones the given bean again, so the object the caller passed is never the one this
         * builder owns. For example, in addSources the caller's nextBackingBean and
         * this.backingBean are two distinct objects once this constructor returns.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        private CompilationTestBuilderImpl(CompilerTestBBImpl backingBean, Deque parentStack) {
            this.backingBean = backingBean.cloneBackingBean();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        /**
         * Builds a DOESNT_EXIST check with no matcher and appends it to a clone's
         * javaFileObjectChecks. Checks accumulate, so two calls add two entries in call order.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectThatJavaFileObjectDoesntExist(JavaFileManager.Location location, String className, JavaFileObject.Kind kind) {
            GeneratedJavaFileObjectCheckBBImpl inlineBackingBean = new GeneratedJavaFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getClassName = className;
            inlineBackingBean.getKind = kind;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.DOESNT_EXIST;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.javaFileObjectChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * The varargs array goes through NotNull first, and ValidatorException is thrown when
         * validation fails. All the strings go into a single check of kind NOTE with comparison
         * CONTAINS, so ("a", "b") yields one check with search strings [a, b], not two checks.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectNoteMessageThatContains(String... noteChecksToSet) {
            if (!new NotNull.ValidatorImpl().validate(noteChecksToSet)) { throw new ValidatorException("Parameter 'noteChecksToSet' of method 'expectNoteMessageThatContains' failed validation: @NotNull()"); }
            CompilerMessageCheckBBImpl inlineBackingBean = new CompilerMessageCheckBBImpl();
            inlineBackingBean.getSearchString = new ArrayList<>(Arrays.asList(noteChecksToSet));
            inlineBackingBean.getKind = CuteApi.CompilerMessageKind.NOTE;
            inlineBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerMessageChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Records a DOESNT_EXIST check for a file addressed by location, package name and relative
         * name. The matcher array stays null.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectThatFileObjectDoesntExist(JavaFileManager.Location location, String packageName, String relativeName) {
            GeneratedFileObjectCheckBBImpl inlineBackingBean = new GeneratedFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getPackageName = packageName;
            inlineBackingBean.getRelativeName = relativeName;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.DOESNT_EXIST;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.fileObjectChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Same steps as expectNoteMessageThatContains, with kind MANDATORY_WARNING.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectMandatoryWarningMessageThatContains(String... mandatoryWarningChecks) {
            if (!new NotNull.ValidatorImpl().validate(mandatoryWarningChecks)) { throw new ValidatorException("Parameter 'mandatoryWarningChecks' of method 'expectMandatoryWarningMessageThatContains' failed validation: @NotNull()"); }
            CompilerMessageCheckBBImpl inlineBackingBean = new CompilerMessageCheckBBImpl();
            inlineBackingBean.getSearchString = new ArrayList<>(Arrays.asList(mandatoryWarningChecks));
            inlineBackingBean.getKind = CuteApi.CompilerMessageKind.MANDATORY_WARNING;
            inlineBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerMessageChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Opens a nested message-check builder. The stack is copied so this builder's own stack
         * stays unchanged, and a clone of the current bean is pushed onto the copy; thatIsEqualTo
         * or thatContains later returns to it. The new check starts with kind WARNING, an empty
         * search list and no comparison type.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestCompileMessageCheckBuilder expectWarningMessage() {
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            // The clone is taken before the push, so the bean parked on the stack does not change
            // when this builder is reused afterward.
            CompilerTestBBImpl currentBackingBean = backingBean.cloneBackingBean();
            //noinspection unchecked
            newStack.push(currentBackingBean);
            CompilerMessageCheckBBImpl nextBackingBean = new CompilerMessageCheckBBImpl();
            nextBackingBean.getKind = CuteApi.CompilerMessageKind.WARNING;
            return new CompilationTestCompileMessageCheckBuilderImpl(nextBackingBean, newStack);
        }

        /**
         * Replaces the module set instead of extending it. useModules("a", "b") followed by
         * useModules("c") leaves {c}, and ("a", "a") in one call gives {a}.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder useModules(String... modules) {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.modules = new HashSet<>(Arrays.asList(modules));
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Replaces the option list. Unlike the module set, it keeps order and duplicates, so
         * ("-Xlint", "-Xlint") stays a two-element list.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder useCompilerOptions(String... compilerOptions) {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerOptions = new ArrayList<>(Arrays.asList(compilerOptions));
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Same stack handling as expectWarningMessage, but the nested check starts with kind NOTE.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestCompileMessageCheckBuilder expectNoteMessage() {
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerTestBBImpl currentBackingBean = backingBean.cloneBackingBean();
            //noinspection unchecked
            newStack.push(currentBackingBean);
            CompilerMessageCheckBBImpl nextBackingBean = new CompilerMessageCheckBBImpl();
            nextBackingBean.getKind = CuteApi.CompilerMessageKind.NOTE;
            return new CompilationTestCompileMessageCheckBuilderImpl(nextBackingBean, newStack);
        }

        /**
         * Same steps as expectNoteMessageThatContains, with kind ERROR.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectErrorMessageThatContains(String... errorChecksToSet) {
            if (!new NotNull.ValidatorImpl().validate(errorChecksToSet)) { throw new ValidatorException("Parameter 'errorChecksToSet' of method 'expectErrorMessageThatContains' failed validation: @NotNull()"); }
            CompilerMessageCheckBBImpl inlineBackingBean = new CompilerMessageCheckBBImpl();
            inlineBackingBean.getSearchString = new ArrayList<>(Arrays.asList(errorChecksToSet));
            inlineBackingBean.getKind = CuteApi.CompilerMessageKind.ERROR;
            inlineBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerMessageChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Sets the tri-state flag to true. A later compilationShouldFail on the returned builder
         * overwrites it with false.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder compilationShouldSucceed() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilationSucceeded = true;
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * The general form: the caller chooses the check type, so EXISTS or DOESNT_EXIST can be
         * paired with a matcher. The fixed-type expectThatJavaFileObject... shortcuts leave the
         * matcher null.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectThatJavaFileObject(CuteApi.FileObjectCheckType checkType, JavaFileManager.Location location, String className, JavaFileObject.Kind kind, GeneratedFileObjectMatcher generatedJavaFileObjectCheck) {
            GeneratedJavaFileObjectCheckBBImpl inlineBackingBean = new GeneratedJavaFileObjectCheckBBImpl();
            inlineBackingBean.getCheckType = checkType;
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getClassName = className;
            inlineBackingBean.getKind = kind;
            inlineBackingBean.getGeneratedFileObjectMatcher = generatedJavaFileObjectCheck;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.javaFileObjectChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Same steps as expectNoteMessageThatContains, with kind WARNING.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectWarningMessageThatContains(String... warningChecks) {
            if (!new NotNull.ValidatorImpl().validate(warningChecks)) { throw new ValidatorException("Parameter 'warningChecks' of method 'expectWarningMessageThatContains' failed validation: @NotNull()"); }
            CompilerMessageCheckBBImpl inlineBackingBean = new CompilerMessageCheckBBImpl();
            inlineBackingBean.getSearchString = new ArrayList<>(Arrays.asList(warningChecks));
            inlineBackingBean.getKind = CuteApi.CompilerMessageKind.WARNING;
            inlineBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerMessageChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Sets the tri-state flag to false. A later compilationShouldSucceed overwrites it with
         * true.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder compilationShouldFail() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilationSucceeded = false;
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Same stack handling as expectWarningMessage, with the nested check starting as kind
         * ERROR.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestCompileMessageCheckBuilder expectErrorMessage() {
            //noinspection unchecked
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerTestBBImpl currentBackingBean = backingBean.cloneBackingBean();
            //noinspection unchecked
            newStack.push(currentBackingBean);
            CompilerMessageCheckBBImpl nextBackingBean = new CompilerMessageCheckBBImpl();
            nextBackingBean.getKind = CuteApi.CompilerMessageKind.ERROR;
            return new CompilationTestCompileMessageCheckBuilderImpl(nextBackingBean, newStack);
        }

        /**
         * Same stack handling as expectWarningMessage, with the nested check starting as kind
         * MANDATORY_WARNING.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestCompileMessageCheckBuilder expectMandatoryWarningMessage() {
            //noinspection unchecked
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerTestBBImpl currentBackingBean = backingBean.cloneBackingBean();
            //noinspection unchecked
            newStack.push(currentBackingBean);
            CompilerMessageCheckBBImpl nextBackingBean = new CompilerMessageCheckBBImpl();
            nextBackingBean.getKind = CuteApi.CompilerMessageKind.MANDATORY_WARNING;
            return new CompilationTestCompileMessageCheckBuilderImpl(nextBackingBean, newStack);
        }

        /**
         * Adds to the existing set instead of replacing it, so addSources(a).addSources(b) yields
         * {a, b}. The clone gives the new bean its own HashSet, so a builder that was branched
         * from keeps {a}.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder addSources(JavaFileObject... sources) {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.sourceFiles.addAll(Arrays.asList(sources));
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Records an EXISTS check with no matcher, appended after any earlier Java file object
         * checks.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectThatJavaFileObjectExists(JavaFileManager.Location location, String className, JavaFileObject.Kind kind) {
            GeneratedJavaFileObjectCheckBBImpl inlineBackingBean = new GeneratedJavaFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getClassName = className;
            inlineBackingBean.getKind = kind;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.EXISTS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.javaFileObjectChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Stores the matcher array itself. A call with exactly three arguments resolves to the
         * fixed-arity overload further down, because Java tries fixed-arity methods first, so this
         * overload runs only with at least one matcher or an explicit array.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectThatFileObjectExists(JavaFileManager.Location location, String packageName, String relativeName, GeneratedFileObjectMatcher... generatedFileObjectMatcher) {
            GeneratedFileObjectCheckBBImpl inlineBackingBean = new GeneratedFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getPackageName = packageName;
            inlineBackingBean.getRelativeName = relativeName;
            inlineBackingBean.getGeneratedFileObjectMatchers = generatedFileObjectMatcher;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.EXISTS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.fileObjectChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Hands a clone to ExecuteTestCommand, so the executor gets a bean separate from this
         * builder's own, and the builder can be executed again or extended afterward.
         */
        @Override
        public void executeTest() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            CompileTestBuilderApi.ExecuteTestCommand.executeTest(nextBackingBean);
        }

        /**
         * Leaves getGeneratedFileObjectMatchers null, so only existence is recorded for this file.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectThatFileObjectExists(JavaFileManager.Location location, String packageName, String relativeName) {
            GeneratedFileObjectCheckBBImpl inlineBackingBean = new GeneratedFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getPackageName = packageName;
            inlineBackingBean.getRelativeName = relativeName;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.EXISTS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.fileObjectChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Checks the processor classes with HasNoArgConstructor restricted to Modifier.PUBLIC
         * before anything changes, and throws ValidatorException on failure. The array then passes
         * through ProcessorConverter and is appended, so repeated calls accumulate and the same
         * class can appear twice, since processors is a List.
         */
        @SuppressWarnings({"unchecked", "rawtypes", "varargs"})
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder addProcessors(Class<? extends Processor>... processorTypes) {
            if (!new HasNoArgConstructor.ValidatorImpl(new int[]{Modifier.PUBLIC}).validate(processorTypes)) { throw new ValidatorException("Parameter 'processorTypes' of method 'addProcessors' failed validation: @HasNoArgConstructor()"); }
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.processors.addAll(Arrays.asList(new CompileTestBuilderApi.ProcessorConverter().convert(processorTypes)));
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Gives ClosingCommand.getConfig a clone, so later builder calls cannot reach the returned
         * configuration through this builder's bean.
         */
        @Override
        public CompileTestBuilderApi.CompilerTestBB createCompileTestConfiguration() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            return CompileTestBuilderApi.ClosingCommand.getConfig(nextBackingBean);
        }

        /**
         * Shortcut that fixes check type EXISTS, kind SOURCE and the location converted from the
         * string SOURCE_OUTPUT. The caller supplies only the class name and a matcher.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder expectThatGeneratedSourceFileExists(String className, GeneratedFileObjectMatcher generatedJavaFileObjectCheck) {
            GeneratedJavaFileObjectCheckBBImpl inlineBackingBean = new GeneratedJavaFileObjectCheckBBImpl();
            inlineBackingBean.getClassName = className;
            inlineBackingBean.getGeneratedFileObjectMatcher = generatedJavaFileObjectCheck;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.EXISTS;
            inlineBackingBean.getLocation = new CompileTestBuilderApi.StandardLocationStringToLocationConverter().convert("SOURCE_OUTPUT");
            inlineBackingBean.getKind = JavaFileObject.Kind.SOURCE;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.javaFileObjectChecks.add(inlineBackingBean);
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }
    }

    /**
     * Implementation for UnitTestBuilder.
     */
    static class UnitTestBuilderImpl implements CompileTestBuilderApi.UnitTestBuilder {
        /**
         * Follows the same clone-per-step pattern as CompilationTestBuilderImpl, and adds methods
         * to set a single source, a single processor, a test body and an expected exception.
         */
        final CompilerTestBBImpl backingBean;

        /**
         * Empty on the unitTest() path, except inside a nested message-check builder, which gets a
         * copy with the outer bean pushed on top.
         */
        final Deque<Object> parentStack;

        @SuppressWarnings({"rawtypes", "unchecked"})
        private UnitTestBuilderImpl(Deque parentStack) {
            this.backingBean = new CompilerTestBBImpl();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        /**
         * Clones again so the caller's bean and this builder's bean are distinct objects.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        private UnitTestBuilderImpl(CompilerTestBBImpl backingBean, Deque parentStack) {
            this.backingBean = backingBean.cloneBackingBean();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        /**
         * Same as the compilation-test version, but it returns a UnitTestBuilder, so the chain
         * stays on the unit-test side.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectThatJavaFileObjectDoesntExist(JavaFileManager.Location location, String className, JavaFileObject.Kind kind) {
            GeneratedJavaFileObjectCheckBBImpl inlineBackingBean = new GeneratedJavaFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getClassName = className;
            inlineBackingBean.getKind = kind;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.DOESNT_EXIST;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.javaFileObjectChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Both arguments must be non-null, otherwise ValidatorException is thrown. The method
         * records a new pass-in configuration that scans for the given annotation with
         * getPassInElement set to true, replacing any earlier configuration, and stores the test
         * body.
         */
        @SuppressWarnings({"varargs", "unchecked", "rawtypes"})
        @Override
        public <ELEMENT_TYPE extends Element> CompileTestBuilderApi.UnitTestBuilder defineTest(Class<? extends Annotation> customAnnotationType, UnitTest<ELEMENT_TYPE> unitTest) {
            if (!new NotNull.ValidatorImpl().validate(customAnnotationType)) { throw new ValidatorException("Parameter 'customAnnotationType' of method 'defineTest' failed validation: @NotNull()"); }
            if (!new NotNull.ValidatorImpl().validate(unitTest)) { throw new ValidatorException("Parameter 'unitTest' of method 'defineTest' failed validation: @NotNull()"); }
            PassInConfigurationBBImpl inlineBackingBean = new PassInConfigurationBBImpl();
            inlineBackingBean.getAnnotationToScanFor = customAnnotationType;
            inlineBackingBean.getPassInElement = true;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.passInConfiguration = inlineBackingBean;
            nextBackingBean.unitTest = unitTest;
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * One NOTE check with comparison CONTAINS holding every given string. A null array fails
         * NotNull with ValidatorException.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectNoteMessageThatContains(String... noteChecksToSet) {
            if (!new NotNull.ValidatorImpl().validate(noteChecksToSet)) { throw new ValidatorException("Parameter 'noteChecksToSet' of method 'expectNoteMessageThatContains' failed validation: @NotNull()"); }
            CompilerMessageCheckBBImpl inlineBackingBean = new CompilerMessageCheckBBImpl();
            inlineBackingBean.getSearchString = new ArrayList<>(Arrays.asList(noteChecksToSet));
            inlineBackingBean.getKind = CuteApi.CompilerMessageKind.NOTE;
            inlineBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerMessageChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Records a DOESNT_EXIST file check. The matcher array stays null.
         */
        @SuppressWarnings({"unchecked", "rawtypes", "varargs"})
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectThatFileObjectDoesntExist(JavaFileManager.Location location, String packageName, String relativeName) {
            GeneratedFileObjectCheckBBImpl inlineBackingBean = new GeneratedFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getPackageName = packageName;
            inlineBackingBean.getRelativeName = relativeName;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.DOESNT_EXIST;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.fileObjectChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * One MANDATORY_WARNING check with comparison CONTAINS holding every given string.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectMandatoryWarningMessageThatContains(String... mandatoryWarningChecks) {
            if (!new NotNull.ValidatorImpl().validate(mandatoryWarningChecks)) { throw new ValidatorException("Parameter 'mandatoryWarningChecks' of method 'expectMandatoryWarningMessageThatContains' failed validation: @NotNull()"); }
            CompilerMessageCheckBBImpl inlineBackingBean = new CompilerMessageCheckBBImpl();
            inlineBackingBean.getSearchString = new ArrayList<>(Arrays.asList(mandatoryWarningChecks));
            inlineBackingBean.getKind = CuteApi.CompilerMessageKind.MANDATORY_WARNING;
            inlineBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerMessageChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Pushes a clone of the current bean onto a copied stack and opens a
         * UnitTestCompileMessageCheckBuilderImpl whose closing calls resume a UnitTestBuilderImpl.
         * The new check starts with kind WARNING.
         */
        @Override
        public CompileTestBuilderApi.UnitTestCompileMessageCheckBuilder expectWarningMessage() {
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerTestBBImpl currentBackingBean = backingBean.cloneBackingBean();
            //noinspection unchecked
            newStack.push(currentBackingBean);
            CompilerMessageCheckBBImpl nextBackingBean = new CompilerMessageCheckBBImpl();
            nextBackingBean.getKind = CuteApi.CompilerMessageKind.WARNING;
            return new UnitTestCompileMessageCheckBuilderImpl(nextBackingBean, newStack);
        }

        /**
         * Replaces the whole module set, as in the compilation-test builder.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder useModules(String... modules) {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.modules = new HashSet<>(Arrays.asList(modules));
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Replaces the whole option list, keeping argument order.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder useCompilerOptions(String... compilerOptions) {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerOptions = new ArrayList<>(Arrays.asList(compilerOptions));
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Nested builder for a NOTE check, with the same stack handling as expectWarningMessage.
         */
        @Override
        public CompileTestBuilderApi.UnitTestCompileMessageCheckBuilder expectNoteMessage() {
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerTestBBImpl currentBackingBean = backingBean.cloneBackingBean();
            //noinspection unchecked
            newStack.push(currentBackingBean);
            CompilerMessageCheckBBImpl nextBackingBean = new CompilerMessageCheckBBImpl();
            nextBackingBean.getKind = CuteApi.CompilerMessageKind.NOTE;
            return new UnitTestCompileMessageCheckBuilderImpl(nextBackingBean, newStack);
        }

        /**
         * One ERROR check with comparison CONTAINS holding every given string.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectErrorMessageThatContains(String... errorChecksToSet) {
            if (!new NotNull.ValidatorImpl().validate(errorChecksToSet)) { throw new ValidatorException("Parameter 'errorChecksToSet' of method 'expectErrorMessageThatContains' failed validation: @NotNull()"); }
            CompilerMessageCheckBBImpl inlineBackingBean = new CompilerMessageCheckBBImpl();
            inlineBackingBean.getSearchString = new ArrayList<>(Arrays.asList(errorChecksToSet));
            inlineBackingBean.getKind = CuteApi.CompilerMessageKind.ERROR;
            inlineBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerMessageChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Sets the tri-state compilation flag to true; the last succeed or fail call wins.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder compilationShouldSucceed() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilationSucceeded = true;
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Caller-chosen check type and matcher, appended to javaFileObjectChecks.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectThatJavaFileObject(CuteApi.FileObjectCheckType checkType, JavaFileManager.Location location, String className, JavaFileObject.Kind kind, GeneratedFileObjectMatcher generatedJavaFileObjectCheck) {
            GeneratedJavaFileObjectCheckBBImpl inlineBackingBean = new GeneratedJavaFileObjectCheckBBImpl();
            inlineBackingBean.getCheckType = checkType;
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getClassName = className;
            inlineBackingBean.getKind = kind;
            inlineBackingBean.getGeneratedFileObjectMatcher = generatedJavaFileObjectCheck;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.javaFileObjectChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Replaces all sources with exactly one, so useSource(a).useSource(b) leaves {b}. The
         * NotNull check runs first and throws ValidatorException when it fails.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder useSource(JavaFileObject source) {
            if (!new NotNull.ValidatorImpl().validate(source)) { throw new ValidatorException("Parameter 'source' of method 'useSource' failed validation: @NotNull()"); }
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.sourceFiles = new HashSet<>(Collections.singletonList(source));
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Sets the processor, the class to scan and the annotation, with getPassInElement true.
         * Like the other defineTest... variants, it replaces the whole pass-in configuration and
         * the test body.
         */
        @SuppressWarnings({"unchecked", "rawtypes", "varargs"})
        @Override
        public <PROCESSOR_UNDER_TEST extends Processor, ELEMENT_TYPE extends Element> CompileTestBuilderApi.UnitTestBuilder defineTestWithPassedInElement(Class<PROCESSOR_UNDER_TEST> processorUnderTestClass, Class<?> classToScan, Class<? extends Annotation> annotationToSearch, UnitTestForTestingAnnotationProcessors<PROCESSOR_UNDER_TEST, ELEMENT_TYPE> unitTestForTestingAnnotationProcessors) {
            PassInConfigurationBBImpl inlineBackingBean = new PassInConfigurationBBImpl();
            inlineBackingBean.getPassedInProcessor = processorUnderTestClass;
            inlineBackingBean.getPassedInClass = classToScan;
            inlineBackingBean.getAnnotationToScanFor = annotationToSearch;
            inlineBackingBean.getPassInElement = true;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.passInConfiguration = inlineBackingBean;
            nextBackingBean.unitTest = unitTestForTestingAnnotationProcessors;
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * One WARNING check with comparison CONTAINS holding every given string.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectWarningMessageThatContains(String... warningChecks) {
            if (!new NotNull.ValidatorImpl().validate(warningChecks)) { throw new ValidatorException("Parameter 'warningChecks' of method 'expectWarningMessageThatContains' failed validation: @NotNull()"); }
            CompilerMessageCheckBBImpl inlineBackingBean = new CompilerMessageCheckBBImpl();
            inlineBackingBean.getSearchString = new ArrayList<>(Arrays.asList(warningChecks));
            inlineBackingBean.getKind = CuteApi.CompilerMessageKind.WARNING;
            inlineBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilerMessageChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Replaces the processor list with a single entry, discarding anything added earlier. A
         * null class fails NotNull with ValidatorException.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder useProcessor(Class<Processor> processor) {
            if (!new NotNull.ValidatorImpl().validate(processor)) { throw new ValidatorException("Parameter 'processor' of method 'useProcessor' failed validation: @NotNull()"); }
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.processors = new ArrayList<>(Collections.singletonList(processor));
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Sets the tri-state compilation flag to false.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder compilationShouldFail() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.compilationSucceeded = false;
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Checks all three arguments with NotNull in order, and the first one that fails raises
         * ValidatorException. Unlike the processor variant, getPassedInProcessor stays null in the
         * new configuration.
         */
        @SuppressWarnings({"unchecked", "rawtypes", "varargs"})
        @Override
        public <ELEMENT_TYPE extends Element> CompileTestBuilderApi.UnitTestBuilder defineTestWithPassedInElement(Class<?> classToScan, Class<? extends Annotation> annotationToSearch, UnitTest<ELEMENT_TYPE> unitTest) {
            if (!new NotNull.ValidatorImpl().validate(classToScan)) { throw new ValidatorException("Parameter 'classToScan' of method 'defineTestWithPassedInElement' failed validation: @NotNull()"); }
            if (!new NotNull.ValidatorImpl().validate(annotationToSearch)) { throw new ValidatorException("Parameter 'annotationToSearch' of method 'defineTestWithPassedInElement' failed validation: @NotNull()"); }
            if (!new NotNull.ValidatorImpl().validate(unitTest)) { throw new ValidatorException("Parameter 'unitTest' of method 'defineTestWithPassedInElement' failed validation: @NotNull()"); }
            PassInConfigurationBBImpl inlineBackingBean = new PassInConfigurationBBImpl();
            inlineBackingBean.getPassedInClass = classToScan;
            inlineBackingBean.getAnnotationToScanFor = annotationToSearch;
            inlineBackingBean.getPassInElement = true;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.passInConfiguration = inlineBackingBean;
            nextBackingBean.unitTest = unitTest;
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Nested builder for an ERROR check, with the same stack handling as expectWarningMessage.
         */
        @Override
        public CompileTestBuilderApi.UnitTestCompileMessageCheckBuilder expectErrorMessage() {
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerTestBBImpl currentBackingBean = backingBean.cloneBackingBean();
            //noinspection unchecked
            newStack.push(currentBackingBean);
            CompilerMessageCheckBBImpl nextBackingBean = new CompilerMessageCheckBBImpl();
            nextBackingBean.getKind = CuteApi.CompilerMessageKind.ERROR;
            return new UnitTestCompileMessageCheckBuilderImpl(nextBackingBean, newStack);
        }

        /**
         * Nested builder for a MANDATORY_WARNING check, with the same stack handling as
         * expectWarningMessage.
         */
        @Override
        public CompileTestBuilderApi.UnitTestCompileMessageCheckBuilder expectMandatoryWarningMessage() {
            //noinspection unchecked
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerTestBBImpl currentBackingBean = backingBean.cloneBackingBean();
            //noinspection unchecked
            newStack.push(currentBackingBean);
            CompilerMessageCheckBBImpl nextBackingBean = new CompilerMessageCheckBBImpl();
            nextBackingBean.getKind = CuteApi.CompilerMessageKind.MANDATORY_WARNING;
            return new UnitTestCompileMessageCheckBuilderImpl(nextBackingBean, newStack);
        }

        /**
         * Stores only the exception class in a new check. A second call replaces the first, and
         * getExceptionAssertion stays null.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectedThrownException(Class<? extends Exception> expectedException) {
            ExceptionCheckBBImpl inlineBackingBean = new ExceptionCheckBBImpl();
            inlineBackingBean.getExceptionIsThrown = expectedException;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.getExceptionChecks = inlineBackingBean;
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Validates in order that the processor class is non-null, that it has a public
         * no-argument constructor, and that the test body is non-null. The new configuration holds
         * only the processor; getPassInElement keeps its default false and no annotation or class
         * to scan is recorded.
         */
        @SuppressWarnings({"unchecked", "rawtypes", "varargs"})
        @Override
        public <PROCESSOR_UNDER_TEST extends Processor, ELEMENT_TYPE extends Element> CompileTestBuilderApi.UnitTestBuilder defineTest(Class<PROCESSOR_UNDER_TEST> processorUnderTestClass, UnitTestForTestingAnnotationProcessors<PROCESSOR_UNDER_TEST, ELEMENT_TYPE> unitTestForTestingAnnotationProcessors) {
            if (!new NotNull.ValidatorImpl().validate(processorUnderTestClass)) { throw new ValidatorException("Parameter 'processorUnderTestClass' of method 'defineTest' failed validation: @NotNull()"); }
            if (!new HasNoArgConstructor.ValidatorImpl(new int[]{Modifier.PUBLIC}).validate(processorUnderTestClass)) { throw new ValidatorException("Parameter 'processorUnderTestClass' of method 'defineTest' failed validation: @HasNoArgConstructor()"); }
            if (!new NotNull.ValidatorImpl().validate(unitTestForTestingAnnotationProcessors)) { throw new ValidatorException("Parameter 'unitTestForTestingAnnotationProcessors' of method 'defineTest' failed validation: @NotNull()"); }
            PassInConfigurationBBImpl inlineBackingBean = new PassInConfigurationBBImpl();
            inlineBackingBean.getPassedInProcessor = processorUnderTestClass;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.passInConfiguration = inlineBackingBean;
            nextBackingBean.unitTest = unitTestForTestingAnnotationProcessors;
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Sets only the test body. passInConfiguration keeps its earlier value, so after
         * defineTest(annotation, t1).defineTest(t2) the annotation configuration from the first
         * call still applies, now with t2.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <ELEMENT_TYPE extends Element> CompileTestBuilderApi.UnitTestBuilder defineTest(UnitTest<ELEMENT_TYPE> unitTest) {
            if (!new NotNull.ValidatorImpl().validate(unitTest)) { throw new ValidatorException("Parameter 'unitTest' of method 'defineTest' failed validation: @NotNull()"); }
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.unitTest = unitTest;
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Records an EXISTS check with no matcher.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectThatJavaFileObjectExists(JavaFileManager.Location location, String className, JavaFileObject.Kind kind) {
            GeneratedJavaFileObjectCheckBBImpl inlineBackingBean = new GeneratedJavaFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getClassName = className;
            inlineBackingBean.getKind = kind;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.EXISTS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.javaFileObjectChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Executes a clone, so the builder stays reusable after the test has run.
         */
        @Override
        public void executeTest() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            CompileTestBuilderApi.ExecuteTestCommand.executeTest(nextBackingBean);
        }

        /**
         * Same as the compilation-test overload: the matcher array is stored as given, and a plain
         * three-argument call resolves to the overload below.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectThatFileObjectExists(JavaFileManager.Location location, String packageName, String relativeName, GeneratedFileObjectMatcher... generatedFileObjectMatcher) {
            GeneratedFileObjectCheckBBImpl inlineBackingBean = new GeneratedFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getPackageName = packageName;
            inlineBackingBean.getRelativeName = relativeName;
            inlineBackingBean.getGeneratedFileObjectMatchers = generatedFileObjectMatcher;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.EXISTS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.fileObjectChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Existence-only check; the matcher array stays null.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectThatFileObjectExists(JavaFileManager.Location location, String packageName, String relativeName) {
            GeneratedFileObjectCheckBBImpl inlineBackingBean = new GeneratedFileObjectCheckBBImpl();
            inlineBackingBean.getLocation = location;
            inlineBackingBean.getPackageName = packageName;
            inlineBackingBean.getRelativeName = relativeName;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.EXISTS;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.fileObjectChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Returns ClosingCommand's configuration built from a clone of this builder's bean.
         */
        @Override
        public CompileTestBuilderApi.CompilerTestBB createCompileTestConfiguration() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            return CompileTestBuilderApi.ClosingCommand.getConfig(nextBackingBean);
        }

        /**
         * Fixes EXISTS, SOURCE and the location converted from SOURCE_OUTPUT, as in the
         * compilation-test builder.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder expectThatGeneratedSourceFileExists(String className, GeneratedFileObjectMatcher generatedJavaFileObjectCheck) {
            GeneratedJavaFileObjectCheckBBImpl inlineBackingBean = new GeneratedJavaFileObjectCheckBBImpl();
            inlineBackingBean.getClassName = className;
            inlineBackingBean.getGeneratedFileObjectMatcher = generatedJavaFileObjectCheck;
            inlineBackingBean.getCheckType = CuteApi.FileObjectCheckType.EXISTS;
            inlineBackingBean.getLocation = new CompileTestBuilderApi.StandardLocationStringToLocationConverter().convert("SOURCE_OUTPUT");
            inlineBackingBean.getKind = JavaFileObject.Kind.SOURCE;
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.javaFileObjectChecks.add(inlineBackingBean);
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }
    }

    /**
     * Implementation for UnitTestCompileMessageCheckBuilder.
     */
    static class UnitTestCompileMessageCheckBuilderImpl implements CompileTestBuilderApi.UnitTestCompileMessageCheckBuilder {
        /**
         * The message check under construction. Its parent CompilerTestBBImpl is parked on top of
         * parentStack.
         */
        final CompilerMessageCheckBBImpl backingBean;

        /**
         * The top element must be the CompilerTestBBImpl pushed by the expect...Message call that
         * opened this builder, because the closing calls cast the popped element to that class.
         */
        final Deque<Object> parentStack;

        @SuppressWarnings({"rawtypes", "unchecked"})
        private UnitTestCompileMessageCheckBuilderImpl(Deque parentStack) {
            this.backingBean = new CompilerMessageCheckBBImpl();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private UnitTestCompileMessageCheckBuilderImpl(CompilerMessageCheckBBImpl backingBean, Deque parentStack) {
            // The clone keeps the caller's message bean separate from the one this builder owns.
            this.backingBean = backingBean.cloneBackingBean();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        /**
         * Stores the Locale reference; the next clone copies it through Locale.clone(). A second
         * call overwrites the first.
         */
        @SuppressWarnings({"unchecked", "rawtypes", "varargs"})
        @Override
        public CompileTestBuilderApi.UnitTestCompileMessageCheckBuilder withLocale(Locale locale) {
            CompilerMessageCheckBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.withLocale = locale;
            return new UnitTestCompileMessageCheckBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Closes the nested builder. The search strings become exactly [expectedMessage] with
         * comparison EQUALS, overwriting earlier values, and the copied stack is popped to get the
         * parked outer bean. Popping a copy keeps this builder's stack intact, so the same nested
         * builder can be closed more than once, each time producing an independent outer builder.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public CompileTestBuilderApi.UnitTestBuilder thatIsEqualTo(String expectedMessage) {
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerMessageCheckBBImpl currentBackingBean = backingBean.cloneBackingBean();
            currentBackingBean.getSearchString = new ArrayList<>(Collections.singletonList(expectedMessage));
            currentBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.EQUALS;
            //noinspection unchecked
            CompilerTestBBImpl poppedBackingBean = ((CompilerTestBBImpl) newStack.pop()).cloneBackingBean();
            // The popped bean was cloned first, so the bean still parked on this builder's own
            // stack never gets the new check.
            poppedBackingBean.compilerMessageChecks.add(currentBackingBean);
            return new UnitTestBuilderImpl(poppedBackingBean, newStack);
        }

        /**
         * LongToIntegerConverter turns the Long into the Integer stored in atLine. Calling it
         * again overwrites the earlier line.
         */
        @Override
        public CompileTestBuilderApi.UnitTestCompileMessageCheckBuilder atLineNumber(Long lineNumber) {
            CompilerMessageCheckBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.atLine = new FluentApiConverter.LongToIntegerConverter().convert(lineNumber);
            return new UnitTestCompileMessageCheckBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Same as thatIsEqualTo, but with comparison CONTAINS. Example:
         * unitTest().expectErrorMessage().atLineNumber(5L).thatContains("x") adds one check of
         * kind ERROR with atLine 5, search [x] and comparison CONTAINS, and the returned builder's
         * stack is empty again.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public CompileTestBuilderApi.UnitTestBuilder thatContains(String expectedContainedMessageToken) {
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerMessageCheckBBImpl currentBackingBean = backingBean.cloneBackingBean();
            currentBackingBean.getSearchString = new ArrayList<>(Collections.singletonList(expectedContainedMessageToken));
            currentBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            //noinspection unchecked
            CompilerTestBBImpl poppedBackingBean = ((CompilerTestBBImpl) newStack.pop()).cloneBackingBean();
            poppedBackingBean.compilerMessageChecks.add(currentBackingBean);
            return new UnitTestBuilderImpl(poppedBackingBean, newStack);
        }

        /**
         * Stores the source string and overwrites any earlier value.
         */
        @Override
        public CompileTestBuilderApi.UnitTestCompileMessageCheckBuilder atSource(String source) {
            CompilerMessageCheckBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.atSource = source;
            return new UnitTestCompileMessageCheckBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Converts the Long through LongToIntegerConverter into atColumn, overwriting any earlier
         * value.
         */
        @Override
        public CompileTestBuilderApi.UnitTestCompileMessageCheckBuilder atColumnNumber(Long columnNumber) {
            CompilerMessageCheckBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.atColumn = new FluentApiConverter.LongToIntegerConverter().convert(columnNumber);
            return new UnitTestCompileMessageCheckBuilderImpl(nextBackingBean, parentStack);
        }
    }

    /**
     * Implementation for CompilationTestCompileMessageCheckBuilder.
     */
    static class CompilationTestCompileMessageCheckBuilderImpl implements CompileTestBuilderApi.CompilationTestCompileMessageCheckBuilder {
        /**
         * The message check being built; its outer CompilerTestBBImpl waits on parentStack until a
         * closing call.
         */
        final CompilerMessageCheckBBImpl backingBean;

        /**
         * Must have a CompilerTestBBImpl on top, placed there by the expect...Message method of
         * CompilationTestBuilderImpl.
         */
        final Deque<Object> parentStack;

        @SuppressWarnings({"rawtypes", "unchecked"})
        private CompilationTestCompileMessageCheckBuilderImpl(Deque parentStack) {
            this.backingBean = new CompilerMessageCheckBBImpl();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private CompilationTestCompileMessageCheckBuilderImpl(CompilerMessageCheckBBImpl backingBean, Deque parentStack) {
            // The clone gives this builder its own copy of the message bean.
            this.backingBean = backingBean.cloneBackingBean();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        @SuppressWarnings({"unchecked", "rawtypes", "varargs"})
        @Override
        public CompileTestBuilderApi.CompilationTestCompileMessageCheckBuilder withLocale(Locale locale) {
            CompilerMessageCheckBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.withLocale = locale;
            return new CompilationTestCompileMessageCheckBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Sets the search list to [expectedMessage] with comparison EQUALS, then pops the outer
         * bean from a copied stack, clones it, appends the check and resumes a
         * CompilationTestBuilderImpl with the remaining stack.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder thatIsEqualTo(String expectedMessage) {
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerMessageCheckBBImpl currentBackingBean = backingBean.cloneBackingBean();
            currentBackingBean.getSearchString = new ArrayList<>(Collections.singletonList(expectedMessage));
            currentBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.EQUALS;
            //noinspection unchecked
            CompilerTestBBImpl poppedBackingBean = ((CompilerTestBBImpl) newStack.pop()).cloneBackingBean();
            poppedBackingBean.compilerMessageChecks.add(currentBackingBean);
            return new CompilationTestBuilderImpl(poppedBackingBean, newStack);
        }

        /**
         * Stores the converted line number; a second call wins.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestCompileMessageCheckBuilder atLineNumber(Long lineNumber) {
            CompilerMessageCheckBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.atLine = new FluentApiConverter.LongToIntegerConverter().convert(lineNumber);
            return new CompilationTestCompileMessageCheckBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Example: compilationTest().addSources(a).expectErrorMessage().thatContains("x"). The
         * stack goes from empty to [bean with {a}] and back to empty, and the resumed builder's
         * bean has sources {a} plus one ERROR check with search [x] and comparison CONTAINS.
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder thatContains(String expectedContainedMessageToken) {
            @SuppressWarnings("rawtypes")
            Deque newStack = new ArrayDeque(parentStack);
            CompilerMessageCheckBBImpl currentBackingBean = backingBean.cloneBackingBean();
            currentBackingBean.getSearchString = new ArrayList<>(Collections.singletonList(expectedContainedMessageToken));
            currentBackingBean.getComparisonType = CuteApi.CompilerMessageComparisonType.CONTAINS;
            //noinspection unchecked
            CompilerTestBBImpl poppedBackingBean = ((CompilerTestBBImpl) newStack.pop()).cloneBackingBean();
            poppedBackingBean.compilerMessageChecks.add(currentBackingBean);
            return new CompilationTestBuilderImpl(poppedBackingBean, newStack);
        }

        /**
         * Stores the source string for this message check.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestCompileMessageCheckBuilder atSource(String source) {
            CompilerMessageCheckBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.atSource = source;
            return new CompilationTestCompileMessageCheckBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Stores the converted column number; a second call wins.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestCompileMessageCheckBuilder atColumnNumber(Long columnNumber) {
            CompilerMessageCheckBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.atColumn = new FluentApiConverter.LongToIntegerConverter().convert(columnNumber);
            return new CompilationTestCompileMessageCheckBuilderImpl(nextBackingBean, parentStack);
        }
    }

    /**
     * Implementation for TestTypeBuilder.
     */
    static class TestTypeBuilderImpl implements CompileTestBuilderApi.TestTypeBuilder {
        /**
         * Starts from a fresh, empty bean and only chooses the test type before handing over to
         * the matching builder.
         */
        final CompilerTestBBImpl backingBean;

        final Deque<Object> parentStack;

        @SuppressWarnings({"rawtypes", "unchecked"})
        private TestTypeBuilderImpl(Deque parentStack) {
            this.backingBean = new CompilerTestBBImpl();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        private TestTypeBuilderImpl(CompilerTestBBImpl backingBean, Deque parentStack) {
            this.backingBean = backingBean.cloneBackingBean();
            this.parentStack = new ArrayDeque<>(parentStack);
        }

        /**
         * Marks the bean BLACK_BOX and continues with a CompilationTestBuilderImpl that shares
         * this builder's stack contents.
         */
        @Override
        public CompileTestBuilderApi.CompilationTestBuilder compilationTest() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.testType = CuteApi.TestType.BLACK_BOX;
            return new CompilationTestBuilderImpl(nextBackingBean, parentStack);
        }

        /**
         * Marks the bean UNIT and continues with a UnitTestBuilderImpl.
         */
        @Override
        public CompileTestBuilderApi.UnitTestBuilder unitTest() {
            CompilerTestBBImpl nextBackingBean = backingBean.cloneBackingBean();
            nextBackingBean.testType = CuteApi.TestType.UNIT;
            return new UnitTestBuilderImpl(nextBackingBean, parentStack);
        }
    }

    /**
     * Each call starts from a new empty stack and a new bean, so separate tests never share state.
     * The raw ArrayDeque is copied again by the TestTypeBuilderImpl constructor.
     */
    public static CompileTestBuilderApi.CompilationTestBuilder compilationTest() {
        //noinspection unchecked,rawtypes
        return new TestTypeBuilderImpl(new java.util.ArrayDeque()).compilationTest();
    }

    /**
     * Same start as compilationTest(), but the chain continues in unit-test mode with testType
     * UNIT.
     */
    public static CompileTestBuilderApi.UnitTestBuilder unitTest() {
        //noinspection unchecked,rawtypes
        return new TestTypeBuilderImpl(new java.util.ArrayDeque()).unitTest();
    }

}
