/*
 * Job-scheduler entry point that turns a job's extras into a broadcast with action
 * com.appice.campaignEvent, so campaign events reach their registered receivers. The extras are
 * converted from PersistableBundle to Bundle, and the broadcast goes out only when the package
 * manager finds at least one receiver for the intent.
 */
package velverix.ruleengine.pushmanager;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;

import java.util.List;

import velverix.context.utils.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationEventService extends JobService {
	@Override
	public boolean onStartJob(JobParameters params) {
		System.out.println("inside job onstart job");
		if (params != null) {
			PersistableBundle persiBundle = params.getExtras();
			if (persiBundle != null) {
				System.out.println("Inside job bundle data");
				Bundle bundleObj = Logger.toBundle(persiBundle);
				if (bundleObj != null) {
					Intent intent = new Intent();
					// Including stopped packages lets receivers in apps that have not been
					// launched yet still be matched.
					intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
					intent.setAction("com.appice.campaignEvent");
					intent.putExtras(bundleObj);
					try {
						List<ResolveInfo> resolverList = this
								.getApplicationContext()
								.getPackageManager()
								.queryBroadcastReceivers(intent, 0);
						for (ResolveInfo res : resolverList) {
							System.out.println("Alex check resolver1 : "
									+ res.toString());
						}
						// Sending is skipped when no receiver matches; any exception while
						// querying or sending is swallowed, and the job still ends.
						if (resolverList != null && resolverList.size() > 0) {
							this.getApplicationContext().sendBroadcast(
									intent);
						}
					} catch (Exception e) {
					}
				}
			}
		}
		// The broadcast is sent synchronously: returning false tells the JobScheduler the job is done.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		System.out.println("inside job onstop job");
		// Returning false means the job is not rescheduled after it is stopped.
		return false;
	}
}
