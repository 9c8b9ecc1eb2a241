/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.ralsalia.iris.ambient;

class AmbientCctPlaceholder {
}
