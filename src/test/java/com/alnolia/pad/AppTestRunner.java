package com.alnolia.pad;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Robolectric ends each test by calling Application.onTerminate, which a device never does; the
 * app's onTerminate then calls System.exit, which would end the test JVM. This runner keeps the
 * JVM: in KankanPadApplication, System.exit returns without exiting.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final MethodRef EXIT = new MethodRef(System.class, "exit");

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass(KankanPadApplication.class.getName())
                .addInterceptedMethod(EXIT)
                .build();
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> interceptors = new ArrayList<Interceptor>(super.findInterceptors());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    /** Lets System.exit return: the host, not the app, ends the process. */
    public static class ExitInterceptor extends Interceptor {

        public ExitInterceptor() {
            super(EXIT);
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return new Function<Object, Object>() {
                @Override
                public Object call(Class<?> theClass, Object value, Object[] params) {
                    return null;
                }
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "keepRunning", type);
        }

        @SuppressWarnings("unused")
        private static void keepRunning(int status) {
        }
    }
}
