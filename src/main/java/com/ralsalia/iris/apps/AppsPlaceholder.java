/*
 * An empty package-private class with no members.
 */
package com.ralsalia.iris.apps;

class AppsPlaceholder {
}
