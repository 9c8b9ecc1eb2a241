/*
 * Declares an empty package-private class with no members.
 */
package com.ralsalia.iris.widget;

class EmptyHolder {
}
