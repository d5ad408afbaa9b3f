/*
 * Every test class that uses this runner starts StandinServer when JUnit builds the runner. The
 * runner also loads org.apache.http from the class path unchanged.
 */
package free.translator.maeng;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandinServer;

/**
 * Runs the app under Robolectric with the stand-in server up, and lets the class path supply
 * org.apache.http, so that DefaultHttpClient speaks HTTPS.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StandinServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // doNotAcquirePackage keeps Robolectric from instrumenting that package, so the real
        // library classes run in place of Android's copies.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
