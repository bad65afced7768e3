// Stand-in for the step counter library: the step service's interface.
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISportStepInterface extends IInterface {
	/** Today's steps. */
	int getCurrentTimeSportStep() throws RemoteException;

	abstract class Stub extends Binder implements ISportStepInterface {
		/** The service's interface, from the binder that this process's service returned. */
		public static ISportStepInterface asInterface(IBinder binder) {
			return (ISportStepInterface) binder;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
