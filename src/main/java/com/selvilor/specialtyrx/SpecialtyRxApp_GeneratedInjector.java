/*
 * Entry point installed in the singleton component, which Hilt uses to inject fields into the
 * SpecialtyRxApp application object.
 */
package com.selvilor.specialtyrx;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
@OriginatingElement(
    topLevelClass = SpecialtyRxApp.class
)
public interface SpecialtyRxApp_GeneratedInjector {
  void injectSpecialtyRxApp(SpecialtyRxApp SpecialtyRxApp);
}
