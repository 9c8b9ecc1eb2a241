package com.ralsalia.iris;

/**
 * When run, sends the game notification event through the service's notification manager.
 */
class GameNotifyRunnable implements Runnable{
    final BaseService service;


    GameNotifyRunnable(BaseService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.notificationManager.showNotification(service, "iris_notify_type_game");
    }
}
