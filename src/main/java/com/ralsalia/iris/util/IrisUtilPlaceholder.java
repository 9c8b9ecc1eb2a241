/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ralsalia.iris.util;

class IrisUtilPlaceholder {
}
