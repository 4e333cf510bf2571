/*
 * Smoke run that binds SystemOperationService and EBOperationService through their AIDL stubs and
 * prints startup side effects and a few answers. It asserts nothing, so it fails only if a call
 * throws. The launcher-side checks come first and the browser-side binding second.
 */
package com.honeywell.tools.launchersystemservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.honeywell.ipc.IEBService;
import com.honeywell.mdm.service.MdmServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Binds both services by their components, as the launcher and the browser do, and prints what they answer. */
@RunWith(RobolectricTestRunner.class)
public class StartService {
    @Test
    public void start() throws Exception {
        ISystemOperation launcherSide = ISystemOperation.Stub.asInterface(bind(SystemOperationService.class));
        // The startup copy is expected in the app's "bin" directory; canExecute also reports false
        // for a missing file, hence the "(missing)" label.
        File toybox = new File(RuntimeEnvironment.getApplication().getDir("bin", 0), "toybox");
        System.out.println("toybox copied out:           " + toybox + (toybox.canExecute() ? " (executable)" : " (missing)"));
        // Non-null once the service has bound to the MDM.
        System.out.println("MDM bound:                   " + (MdmServiceHelper.bound != null));
        System.out.println("getNavigationButtonStatus(): " + launcherSide.getNavigationButtonStatus());
        System.out.println("hasOtherUserProfile():       " + launcherSide.hasOtherUserProfile());
        IEBService browserSide = IEBService.Stub.asInterface(bind(EBOperationService.class));
        System.out.println("EBOperationService, settings get global policy_control: "
                + browserSide.executeCommandForResult("settings get global policy_control", ""));
    }

    private static IBinder bind(Class<? extends Service> service) {
        Intent intent = new Intent().setClassName("com.honeywell.tools.launchersystemservice", service.getName());
        // create() runs the service's onCreate, such as the toybox copy, before onBind hands out
        // the binder; the intent names the component explicitly.
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }
}
