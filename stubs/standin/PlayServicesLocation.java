/*
 * Stand-in for Google Play services' location service, which does not run here: the service that an app's
 * GoogleApiClient with LocationServices.API binds to (Play services' service broker, which hands out the location
 * service), whose fused provider answers the last location with the device's: the LocationManager's last known one
 * (its passive provider keeps the newest fix of any provider). The other location calls do nothing.
 */
package standin;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;

import java.lang.reflect.Proxy;

public final class PlayServicesLocation {

    private static final String SERVICE = "com.google.android.gms.location.internal.IGoogleLocationManagerService";

    private PlayServicesLocation() { }

    /** What a GoogleApiClient with LocationServices.API binds to. */
    public static Intent intent() {
        return new Intent("com.google.android.location.internal.GoogleLocationManagerService.START")
                .setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
    }

    /** The service broker bound through {@link #intent()}, handing out the location service. */
    public static IBinder broker(final Context context) {
        return new IGmsServiceBroker.Stub() {
            @Override
            public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws android.os.RemoteException {
                callbacks.onPostInitComplete(ConnectionResult.SUCCESS, locationService(context), null);
            }
        };
    }

    private static IBinder locationService(final Context context) {
        final Binder binder = new Binder();
        Class<?> service = com.google.android.gms.internal.location.zzao.class;
        IInterface location = (IInterface) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == android.location.Location.class
                        ? ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                                .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                        : null);
        binder.attachInterface(location, SERVICE);
        return binder;
    }
}
