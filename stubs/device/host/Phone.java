/*
 * The phone's part in the app's host, Robolectric: what Android itself would do for the app
 * (bind its service). Used by the start command and the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import logger.iop.com.communication.CommunicationService;

public final class Phone {

    private Phone() {
    }

    /**
     * Creates CommunicationService and hands its binder to every bindService of the app, as
     * Android does for a service of the app's own process.
     */
    public static CommunicationService bindCommunicationService() {
        Application application = RuntimeEnvironment.getApplication();
        CommunicationService service = Robolectric.buildService(CommunicationService.class).create().get();
        ComponentName component = new ComponentName(application, CommunicationService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent().setComponent(component)));
        return service;
    }
}
