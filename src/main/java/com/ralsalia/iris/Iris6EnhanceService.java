/*
 * Iris3EnhanceService subclass whose onCreate only calls the parent, inheriting everything else.
 */
package com.ralsalia.iris;

public class Iris6EnhanceService extends Iris3EnhanceService{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
