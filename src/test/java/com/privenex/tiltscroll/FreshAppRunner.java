package com.privenex.tiltscroll;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs each test in a sandbox of its own, so the app's static helpers (G and the singletons behind
 * it) start afresh with the test's Application, as they do in a new app process. Robolectric
 * otherwise shares one sandbox, and G would keep the first test's context: its preferences, DB and
 * files would not be the ones the test's activities use.
 */
public class FreshAppRunner extends RobolectricTestRunner {
	private static final Map<FrameworkMethod, String> sKeys = new HashMap<>();

	public FreshAppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		String key = sKeys.computeIfAbsent(method, m -> "fresh.app.Process" + sKeys.size());
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(key).build();
	}
}
