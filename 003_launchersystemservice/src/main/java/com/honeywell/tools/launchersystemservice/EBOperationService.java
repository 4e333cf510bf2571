/*
 * Binds every client to the same IEBService.Stub, held for the service's lifetime; both binder
 * methods pass the command straight to the inherited runners, and executeCommandForResult returns
 * runCommandOutput's string unchanged.
 */
package com.honeywell.tools.launchersystemservice;

import android.content.Intent;
import android.os.IBinder;

import com.honeywell.ipc.IEBService;

/** The browser's shell service: its binder hands each command on to SystemOperationService's runners. */
public class EBOperationService extends SystemOperationService {
    private final IEBService.Stub shellBinder = new IEBService.Stub() {
        @Override
        public String executeCommandForResult(String command, String delimiter) {
            return runCommandOutput(command, delimiter);
        }

        @Override
        public void executeCommand(String command) {
            runShellCommand(command);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return shellBinder;
    }
}
