/*
 * Declares the remote calls to read an advertising identifier and its limit-tracking flag, and to
 * set tracking limits.
 */
package advertising.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {

	boolean setTrackingLimited(boolean shouldLimitTracking) throws RemoteException;

	String getId() throws RemoteException;

	boolean isLimitAdTrackingEnabled() throws RemoteException;

}
