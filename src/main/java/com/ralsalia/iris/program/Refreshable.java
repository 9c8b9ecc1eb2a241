/*
 * Single-method contract for objects that can be told to refresh.
 */
package com.ralsalia.iris.program;

public interface Refreshable {
    void refresh();
}
