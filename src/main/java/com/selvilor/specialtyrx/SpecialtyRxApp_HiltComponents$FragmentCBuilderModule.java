package com.selvilor.specialtyrx;

import dagger.hilt.migration.DisableInstallInCheck;

/**
 * Empty module kept outside Hilt's install-in check.
 */
@dagger.Module
@DisableInstallInCheck
interface SpecialtyRxApp_HiltComponents$FragmentCBuilderModule {
}
