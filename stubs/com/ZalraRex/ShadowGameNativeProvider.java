package com.ZalraRex;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

/**
 * Part of the native library's stand-in: Robolectric runs the @Resetter only of shadows that a
 * provider names, so this one has it clear ShadowGameNative between tests. The shadow itself is
 * registered in robolectric.properties.
 */
public class ShadowGameNativeProvider implements ShadowProvider {
  @Override
  public void reset(ClassTracker classTracker) {
    ShadowGameNative.reset();
  }

  @Override
  public String[] getProvidedPackageNames() {
    return new String[0];
  }

  @Override
  public Collection<Map.Entry<String, String>> getShadows() {
    return Collections.emptyList();
  }
}
