/*
 * Declares IrisDefaultMode, which adds nothing to the inherited BaseCmdState.
 */
package com.ralsalia.iris.util;

public class IrisDefaultMode extends BaseCmdState {

}
