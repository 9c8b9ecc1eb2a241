package com.ralsalia.iris.ui;

/**
 * Declares no members; isVisible in FeatureUiChecker is not an override.
 */
interface FeatureVisibility {
}
