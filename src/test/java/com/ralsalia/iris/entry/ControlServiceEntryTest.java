/*
 * Binds NxtvisionControlService as an outside client would and drives it with raw Parcels.
 * bindAsClient creates the service, registers its onBind binder for the component, binds, and
 * idles the main looper so the connection callback stores the binder. The test then walks through
 * the transactions, switching night display through Secure settings and reading mode through the
 * program host. It checks the replies, the default shared preferences and the callbacks the client
 * recorded, and every call and setting change idles the looper first so posted work has finished.
 */
package com.ralsalia.iris.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.ralsalia.iris.App;
import com.ralsalia.iris.DeviceTestRunner;
import com.ralsalia.iris.DeviceTestRunner.Device;
import com.ralsalia.iris.IrisControllerCallback;
import com.ralsalia.iris.NxtvisionControlService;
import com.ralsalia.iris.program.ProgramManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * NxtvisionControlService as another app meets it: bound by component name on an Iris3 device and
 * spoken to only through Parcels with the binder's descriptor and transaction codes.
 */
@RunWith(DeviceTestRunner.class)
@Device("Boston")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ControlServiceEntryTest {
    /**
     * Written as the interface token at the head of every request that call builds.
     */
    private static final String DESCRIPTOR = "com.ralsalia.iris.INEXTVISIONController";
    // Transaction codes of IrisController.IrisControllerStub.
    private static final int SET_VIDEO_MODE = 1, IS_RUNNING = 2, UNREGISTER = 3, REGISTER = 4,
            GET_STATE = 5, IS_SUPPORTED = 6, SET_IMAGE_MODE = 7, GET_MODE = 8, SET_GAME_MODE = 9,
            IS_ACTIVE = 10, SET_ENABLE = 11;

    private Application app;
    private SharedPreferences prefs;
    private IBinder service;
    /** "code:value" of each callback the client heard, by the callback's transaction code. */
    private final List<String> heard = new ArrayList<>();
    private final IrisControllerCallback.IrisControllerCallbackStub client = new IrisControllerCallback.IrisControllerCallbackStub() {
        @Override
        public void onPowerOffChanged(boolean isPowerOff) {
            heard.add("1:" + (isPowerOff ? 1 : 0));
        }

        @Override
        public void onGameChanged(boolean isGame) {
            heard.add("2:" + (isGame ? 1 : 0));
        }

        @Override
        public void onSdrChanged(boolean isSdr) {
            heard.add("3:" + (isSdr ? 1 : 0));
        }
    };
    /** The process boundary: the service sees the client's binder without its local interface. */
    private final Binder remoteClient = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return client.transact(code, data, reply, flags);
        }
    };
    /** A client whose process has died: every callback to it throws. */
    private final Binder deadClient = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            throw new DeadObjectException();
        }
    };

    @Before
    public void bindAsClient() {
        App.isQcom = true;
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ComponentName name = new ComponentName("com.ralsalia.iris", "com.ralsalia.iris.NxtvisionControlService");
        Intent intent = new Intent().setComponent(name);
        // The service is created by Robolectric outside bindService, and its onBind result is what
        // bindService hands to the connection.
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                Robolectric.buildService(NxtvisionControlService.class, intent).create().get().onBind(intent));
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName n, IBinder binder) {
                service = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName n) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected runs on the main looper, so until this idle the service field is
        // still null.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends one transaction with an int argument (or the client binder) and reads the int reply. */
    private int call(int code, Object arg) throws RemoteException {
        // The token comes first, then either the binder or an int, and a null argument adds
        // nothing more. readException rethrows any failure the service wrote into the reply before
        // the int is read; the replies to REGISTER and UNREGISTER are read the same way and
        // ignored.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        if (arg instanceof IBinder) data.writeStrongBinder((IBinder) arg);
        else if (arg != null) data.writeInt((Integer) arg);
        assertTrue(service.transact(code, data, reply, 0));
        reply.readException();
        int result = reply.readInt();
        data.recycle();
        reply.recycle();
        // Lets the callbacks and listeners that the call posted to the main looper run before the
        // caller asserts.
        idle();
        return result;
    }

    private void setNightDisplay(int on) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.NIGHT_DISPLAY_ACTIVATED, on);
        // The idle lets observers of the setting react before the next call.
        idle();
    }

    @Test
    public void clientCallsEveryTransactionAndHearsChangesUntilUnregistered() throws Exception {
        // On a fresh start, before any mode is turned off, all three report 1.
        assertEquals(1, call(IS_SUPPORTED, null));
        assertEquals(1, call(IS_RUNNING, null));
        assertEquals(1, call(IS_ACTIVE, null));
        // deadClient is registered before remoteClient, so the later replies and heard entries
        // show that it stops neither the answers nor the notifications to the live client; it
        // never adds to heard.
        call(REGISTER, deadClient);
        call(REGISTER, remoteClient);

        // The two writes put false into both preferences; reading them with a default of true
        // proves a value was written. Afterwards the service reports itself neither running nor
        // active.
        assertEquals(0, call(SET_VIDEO_MODE, 0));
        assertEquals(0, call(SET_GAME_MODE, 0));
        assertFalse(prefs.getBoolean("multimedia_enhancement", true));
        assertFalse(prefs.getBoolean("sdr_to_hdr", true));
        assertEquals(0, call(IS_RUNNING, null));
        assertEquals(0, call(IS_ACTIVE, null));
        assertEquals(0, call(GET_MODE, null));
        assertEquals(0, call(SET_IMAGE_MODE, 0));
        assertEquals(3, call(GET_MODE, null));

        call(SET_GAME_MODE, 1);
        // Cleared so that only log lines from SET_ENABLE can match the expected irisConfigureSet
        // entry.
        ShadowLog.clear();
        call(SET_ENABLE, 1);
        assertTrue(ShadowLog.getLogsForTag("IrisHalIris3").stream()
                .anyMatch(l -> l.msg.startsWith("irisConfigureSet type = 90 params = [3]")));

        setNightDisplay(1);
        assertEquals(1, call(GET_STATE, null));
        // With night display on, the write is refused: the reply is 1, the same as GET_STATE, and
        // the preference stays false.
        assertEquals(1, call(SET_VIDEO_MODE, 1));
        assertFalse(prefs.getBoolean("multimedia_enhancement", true));
        setNightDisplay(0);
        // Reading mode turned on by the program blocks the writes; night display is checked first.
        ProgramManager.getInstance().getHost().setReadingMode(true);
        idle();
        // Reading mode alone gives 2, both from GET_STATE and as the reply to the refused
        // SET_VIDEO_MODE.
        assertEquals(2, call(GET_STATE, null));
        assertEquals(2, call(SET_VIDEO_MODE, 1));
        assertFalse(prefs.getBoolean("multimedia_enhancement", true));
        setNightDisplay(1);
        // With both on, SET_IMAGE_MODE answers 1, the night display value.
        assertEquals(1, call(SET_IMAGE_MODE, 1));
        // onGameChanged (2) and onSdrChanged (3) follow the two preferences, onPowerOffChanged (1)
        // night display and reading mode.
        assertEquals(List.of("2:0", "3:0", "3:1", "1:0", "1:1", "1:0", "1:0"), heard);

        call(UNREGISTER, remoteClient);
        setNightDisplay(0);
        ProgramManager.getInstance().getHost().setReadingMode(false);
        idle();
        // Both blockers are off again, so the write succeeds with 0, and the unchanged size shows
        // that nothing reached the client after UNREGISTER.
        assertEquals(0, call(SET_VIDEO_MODE, 1));
        assertEquals(7, heard.size());
    }
}
