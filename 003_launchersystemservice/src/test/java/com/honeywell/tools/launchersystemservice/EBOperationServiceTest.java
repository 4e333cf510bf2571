/*
 * Binds EBOperationService through its IEBService stub, writes policy_control with one shell
 * command, then checks that a second command reads back the value just written.
 */
package com.honeywell.tools.launchersystemservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.honeywell.ipc.IEBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EBOperationServiceTest {
    @Test
    public void runsTheBrowsersFullScreenCommandAndReturnsWhatItReadsBack() throws Exception {
        Intent intent = new Intent().setClassName("com.honeywell.tools.launchersystemservice", EBOperationService.class.getName());
        // setupService runs onCreate before onBind; asInterface on a local binder returns the stub
        // itself, so both commands run in-process on the test thread.
        IEBService shell = IEBService.Stub.asInterface(Robolectric.setupService(EBOperationService.class).onBind(intent));
        shell.executeCommand("settings put global policy_control immersive.full=com.honeywell.enterprisebrowser");
        assertEquals("immersive.full=com.honeywell.enterprisebrowser",
                shell.executeCommandForResult("settings get global policy_control", ""));
    }
}
