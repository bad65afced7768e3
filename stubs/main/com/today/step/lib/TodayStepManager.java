// Stand-in for the step counter library: starts its step service.
package com.today.step.lib;

import android.app.Application;
import android.content.Intent;

public class TodayStepManager {
	public static void init(Application application) {
		application.startService(new Intent(application, TodayStepService.class));
	}
}
