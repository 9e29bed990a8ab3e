package com.selvilor.specialtyrx;

import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Empty module; the install-in check is disabled because it is not installed in any Hilt
 * component.
 */
@dagger.Module
@DisableInstallInCheck
interface SpecialtyRxApp_HiltComponents$ActivityCBuilderModule {
}
