package com.ralsalia.iris.ui;

/**
 * Declares no members; isFeatureSupported in FeatureUiChecker is not an override.
 */
interface FeatureVisibility {
}
