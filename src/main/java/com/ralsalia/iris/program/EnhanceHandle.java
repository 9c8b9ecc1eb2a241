/*
 * Marker type that adds no operations to FeatureControl.
 */
package com.ralsalia.iris.program;

public interface EnhanceHandle extends FeatureControl {
}
