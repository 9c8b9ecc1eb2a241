/*
 * Declares an empty package-private interface; QdcmBridge implements it.
 */
package com.ralsalia.iris.qdcm;

interface QdcmCallback {
}
