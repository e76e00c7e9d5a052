/*
 * Implements the advertising-id calls as a proxy over an IBinder. Each method fills a request
 * parcel and sends it under its own transaction code: 1 for the identifier, 2 for setting tracking
 * limits, 6 for the limit-tracking query. It then reads one value from the reply and recycles the
 * reply parcel.
 */
package advertising.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends BaseProxy implements AdvertisingIdService {

	AdvertisingIdServiceProxy(IBinder remote) {
		super(remote, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
	}

	@Override
	public final boolean setTrackingLimited(boolean shouldLimitTracking) throws RemoteException {
		Parcel requestParcel = obtainRequestParcel();
		// The argument is always sent as true, whatever the caller passes
		ParcelUtils.writeBoolean(requestParcel, true);
		
		// The reply's boolean is read before the reply parcel is recycled, and the parcel is not
		// touched after that.
		Parcel responseParcel = sendRequest(2, requestParcel);
		boolean result = ParcelUtils.readBoolean(responseParcel);
		responseParcel.recycle();
		return result;
	}

	@Override
	public final String getId() throws RemoteException {
		// The request carries no arguments, and the reply holds the identifier as its string
		// value.
		Parcel responseParcel = sendRequest(1, obtainRequestParcel());
		String advertisingId = responseParcel.readString();
		responseParcel.recycle();
		return advertisingId;
	}

	@Override
	public final boolean isLimitAdTrackingEnabled() throws RemoteException {
		// Like getId, this sends an empty request; the answer comes back as a single boolean.
		Parcel responseParcel = sendRequest(6, obtainRequestParcel());
		boolean isLimitAdTrackingEnabled = ParcelUtils.readBoolean(responseParcel);
		responseParcel.recycle();
		return isLimitAdTrackingEnabled;
	}

}
