/*
 * Maps the device name from App.getDeviceName to the ProgramType that selects the enhancement
 * program, using a fixed table filled once when the class loads. Lookup is an exact,
 * case-sensitive string match; an unlisted name yields null, and ProgramManager.init then creates
 * no program.
 */
package com.ralsalia.iris.program;

import com.ralsalia.iris.App;
import com.ralsalia.iris.program.ProgramFactory.ProgramType;

import java.util.HashMap;
import java.util.Map;

class DeviceTypeResolver {

    /**
     * Several device names share a type; after the static block the map is only read.
     */
    private static Map<String, ProgramType> programTypesByDevice = new HashMap<>();

    static {
        programTypesByDevice.put("Thor_8_4G_VZW", ProgramType.TYPE_QCOMM);
        programTypesByDevice.put("T1_PRO",        ProgramType.TYPE_QCOMM_IRIS3);
        programTypesByDevice.put("Irvine",        ProgramType.TYPE_QCOMM);
        programTypesByDevice.put("T1_LITE",       ProgramType.TYPE_QCOMM_IRIS3);
        programTypesByDevice.put("Seattle",       ProgramType.TYPE_QCOMM_IRIS3);
        programTypesByDevice.put("Boston",        ProgramType.TYPE_QCOMM_IRIS3);
        programTypesByDevice.put("Austin",        ProgramType.TYPE_QCOMM);
        programTypesByDevice.put("Oakland",       ProgramType.TYPE_MTK_MIRAVISION);
        programTypesByDevice.put("Ottawa",        ProgramType.TYPE_QCOMM_IRIS6);
        programTypesByDevice.put("Miami",         ProgramType.TYPE_QCOMM);
        programTypesByDevice.put("HONG_KONG",     ProgramType.TYPE_MTK_MIRAVISION);
        programTypesByDevice.put("Miami_Pro",     ProgramType.TYPE_QCOMM);
        programTypesByDevice.put("Transformer_4G",ProgramType.TYPE_MTK_MIRAVISION);
        programTypesByDevice.put("Hong_Kong_Pro", ProgramType.TYPE_MTK_MIRAVISION);
    }

    public static ProgramType resolveProgramType() {
        String device = App.getDeviceName();
        // Returns null for an unlisted name, and also for a null name, since HashMap.get accepts a
        // null key.
        return programTypesByDevice.get(device);
    }
}
