/*
 * Posted from showHint to take the hint overlay down after 2000 ms.
 */
package com.ralsalia.iris.floatnotify;

class RemoveHintTask implements Runnable{
    final FloatNotification notifier;

    RemoveHintTask(FloatNotification notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        this.notifier.removeHintView();
    }
}
