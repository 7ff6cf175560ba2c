/*
 * Turns a push message's data map into one system notification, or into no notification at all.
 * The constructor calls handleData, which copies the title, messageBody, largeImage, action and
 * package keys into fields. It then either shows a text notification at once, or fetches the large
 * image from Firebase Storage and notifies from the success or failure callback.
 * createContentIntent reads the same fields, so it gives a meaningful tap target only after
 * handleData has filled them.
 */
package com.pelratra.studio.videotogif.message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.pelratra.studio.videotogif.MainActivity;
import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.util.Logger;

import java.util.Map;

public class PushNotifier {
	private Context context;
	private String title;
	private String messageBody;
	private String largeImage;
	private String action;
	private String packageName;

	/**
	 * All work starts here; when the data map is null, nothing is read and no notification is
	 * shown.
	 */
	public PushNotifier(Context context, Map<String, String> data) {
		this.context = context;
		handleData(data);
	}

	/**
	 * A null bitmap, from a text-only message, a failed download or undecodable bytes, falls back
	 * to the launcher icon as the large icon.
	 */
	private void showNotification(Bitmap bitmapImage,PendingIntent contentIntent) {
		Uri defaultSoundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Create notification
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this.context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(messageBody)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(contentIntent);

		if (bitmapImage != null) {
			notificationBuilder.setLargeIcon(bitmapImage);
		} else {
			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher));

		}

		NotificationManager notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Every notification uses the fixed ID 1002, so each new push replaces the one still on
		// screen.
		notificationManager.notify(1002 /* ID of notification */,
				notificationBuilder.build());
	}

	public void loadImageAndNotify() {
		// Caps the download; a larger stored object makes getBytes fail, which leads to the
		// failure branch and a text-only notification.
		final long ONE_MEGABYTE = 1024 * 1024;

		// Create a storage reference from our app
		FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com").child(largeImage)
				.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {

			@Override
			public void onSuccess(byte[] bytes) {
				Bitmap bitmapImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				// Undecodable bytes give no bitmap; the notification then uses the launcher icon.
				if (bitmapImage != null)
					Logger.info("onSuccess bitmap = "+bitmapImage.getWidth()+", "+bitmapImage.getHeight());
				showNotification(bitmapImage, createContentIntent());

			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception exception) {
				// Handle any errors
				Logger.error("onFailure "+exception.getMessage());
				exception.printStackTrace();
				// A failed download still notifies, just without the image.
				showNotification(null, createContentIntent());

			}
		});
	}

	public void handleData(Map<String, String> data){
		if (data != null) {
			title = data.get("title");
			messageBody = data.get("messageBody");
			largeImage = data.get("largeImage");
			action = data.get("action");
			packageName = data.get("package");

			// When a package is named and its app can be launched, the method shows nothing. For
			// example, package set to an installed app ends here silently; the same package not
			// installed goes on to notify.
			if (packageName == null || !hasLaunchIntent()) {
				if (largeImage != null) {
					// Async load image and show notification
					loadImageAndNotify();
				} else {
					// Show notification with text only
					showNotification(null, createContentIntent());
				}
			}
		}
	}

	/**
	 * Chooses the tap target in priority order: the named package, then the action string parsed
	 * as a URI to view, then MainActivity.
	 */
	public PendingIntent createContentIntent(){
		Intent intent;

		if (packageName != null) {
			intent = createLaunchIntent();
		} else if (action != null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));
		} else {
			intent = new Intent(context, MainActivity.class);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_ONE_SHOT lets the pending intent fire only once.
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
	}

	/*
	Check if package exist or not. If not then navigate to google play
	*/
	public Intent createLaunchIntent() {
		PackageManager pm = context.getPackageManager();
		Intent launchIntent;
		try {
			launchIntent = pm.getLaunchIntentForPackage(packageName);
			// Turning a null launch intent into the exception sends both kinds of "cannot launch"
			// through the single store-page fallback below.
			if (launchIntent == null) {
				throw new PackageManager.NameNotFoundException();
			}
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		} catch (PackageManager.NameNotFoundException e) {
			// For example, a package id that is not installed yields a view intent on the store
			// listing URL ending in that id.
			launchIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="+packageName));
		}
		return launchIntent;
	}

	/*
	Check if the package is installed and can be launched
	 */
	public boolean hasLaunchIntent() {
		PackageManager pm = context.getPackageManager();
		boolean hasLaunchIntent;
		try {
			// Any exception from the lookup counts as "not launchable", which makes handleData go
			// on to show the notification.
			hasLaunchIntent = (pm.getLaunchIntentForPackage(packageName) != null);
		} catch (Exception e) {
			hasLaunchIntent = false;
		}
		return hasLaunchIntent;
	}
}
