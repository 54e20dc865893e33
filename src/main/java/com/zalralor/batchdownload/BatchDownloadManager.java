/*
 * Prefetches the data feeds and images of the app's configured sections in the background, so they
 * are cached before the user opens them. start() launches a runner thread that builds the
 * transactions section by section, in up to three levels: first-level feeds have finished
 * runnables that add detail feeds and images to the second level, and second-level feeds can add
 * to the third. Each level runs on its own download thread while the runner polls until every
 * transaction in it is complete, so the next level is fully filled before it starts. Feed results
 * come back through onDataReady and onDataError, which find the transaction by using the request
 * id as an index into activeLevel. Start, progress, finish and interruption are all shown in a
 * single notification, which is updated through a main-thread handler.
 */
package com.zalralor.batchdownload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicModel;
import com.zalralor.devpackage.news.NewsModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DownloadManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import net.manageapps.app_122684.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * The idea behind this class is to manage the batch downloading of data
 * and images for all of the standard sections of an app. This allows faster
 * caching of content for when the user actually views each screen
 * with a much more responsive app.
 * 
 * To begin the download, only the start() function need be called.
 * 
 */
public class BatchDownloadManager extends OnDataReadyAdapter {
	
	/**
	 * Used as the log tag, and its hashCode is the notification id, so every notification this
	 * class issues replaces the previous one.
	 */
	public final static String TAG = BatchDownloadManager.class.getName();
	
	/**
	 * Created eagerly when the class loads, so the constructor's injection and channel setup run
	 * once, before the first get().
	 */
	private final static BatchDownloadManager INSTANCE = new BatchDownloadManager();
	
	//Progress Notifications
	private final static String CHANNEL_ID = "channel_batch_download";
	/**
	 * Notification kinds passed to sendNotification; each selects a status text and progress
	 * style.
	 */
	private final static int DOWNLOAD_STARTING = 0;
	private final static int DOWNLOAD_FINISHED = 1;
	private final static int DOWNLOAD_INTERRUPTED = 2;
	/**
	 * Passed to DataAccess.extendTimeout for every data feed request.
	 */
	private static final int TRANSACTION_TIMEOUT = 300000;
	/**
	 * Holds the builder from the most recent sendNotification call; updateProgress reuses it to
	 * redraw the progress bar on that same notification.
	 */
	private NotificationCompat.Builder mBuilder;
	/**
	 * Bound to the main looper, so notification changes and updateProgress run on the main thread
	 * even when the runner or download thread posts them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private NotificationManager notificationMan;
	private ConfigManager confMan;
	/**
	 * totalWork grows as transactions are created, including those added by finished runnables.
	 * workDone grows as feeds return and as images load or are found on disk. updateProgress uses
	 * their ratio.
	 */
	private volatile int totalWork = 0;
	private volatile int workDone;
	//Image download constraint
	private static int IMG_WIDTH = 80;
	private static int IMG_HEIGHT = 80;
	
	/**
	 * Set on the runner thread when a run begins. It is cleared by a main-thread post at the end
	 * or after a network loss, and directly by stop(). stop() acts only while it is true.
	 */
	private boolean isRunning;
	/**
	 * The thread that calls setupTransactions and sleeps in beginLevelAndMonitor; interrupting it
	 * ends the whole run.
	 */
	private Thread runnerThread;
	
	private long startTimeMs;
	
	/**
	 * Filled by the component injection in the constructor; used to fetch image transactions that
	 * are not yet on disk.
	 */
	@Inject
	DownloadManager downloadManager;
	/**
	 * Data feeds that have been requested and have not yet called back; the download thread stops
	 * issuing while more than 5 are listed.
	 */
	private volatile List<Transaction> running;
	/**
	 * Transactions that have already failed once; a second failure of the same transaction marks
	 * it complete instead of retrying.
	 */
	private volatile List<Transaction> retries;
	
	// Different levels of processing. 1st level finished must have occurred 
	// before 2nd level can execute.
	private volatile List<Transaction> firstLevel;
	private volatile List<Transaction> secondLevel;
	private volatile List<Transaction> thirdLevel;
	// List reference for when responding to the callback. 
	private volatile List<Transaction> activeLevel;
	
	/**
	 * Private constructor
	 */
	private BatchDownloadManager() {
		// Injection has to run before any transaction executes, because image transactions call
		// downloadManager.
		L.i(TAG, "BatchDownloadManager() construction");
		((App) App.get()).getComponent().inject(this);
		
		confMan = ConfigManager.get();
		notificationMan = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);

		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On API 26+ the channel takes the app name as its user-visible name; the builder is
			// bound to CHANNEL_ID in sendNotification.
			CharSequence name = App.get().getResources().getString(io.rover.R.string.app_name);
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
			notificationMan.createNotificationChannel(channel);
		}

	}

	/**
	 * Singleton accessor for this class.
	 */
	public static BatchDownloadManager get() {
		return INSTANCE;
	}
	
	/**
	 * This is the entry point to start the process. 
	 */
	public void start(Activity activity) {
		// Without network nothing starts and no notification appears; with network, all the work
		// happens off the calling thread.
		if (Utils.isNetworkUp()) {
			
			// Create a separate runner thread to watch over the downloadThread
			
			Runnable runner = new Runnable() {
	
				@Override
				public void run() {
					// The start time is taken on the runner thread, and setupTransactions later
					// subtracts it from the end time for the log message.
					startTimeMs = System.currentTimeMillis();
					// Notification work is posted to the main-thread handler rather than done on
					// the runner thread.
					handler.post(new Runnable() {
	
						@Override
						public void run() {
							sendNotification(DOWNLOAD_STARTING);
						}
						
					});
					
					L.d(TAG,"Batch Download Starting");
					
					isRunning = true;
					// An interrupt ends setupTransactions early, so the finished notification and
					// the preference flag are skipped. The interrupted notification has already
					// been posted by stop() or checkNetwork().
					try {
						setupTransactions();
					} catch (InterruptedException e) {
						L.w(TAG, "Batch download manager interrupted", e);
					}
					
				}
				
			};
			
			// Minimum priority keeps the monitoring thread from competing with the UI.
			runnerThread = ThreadFactory.newThread(runner, Strings.build(TAG, "->runnerThread.start()"));
			runnerThread.setPriority(Thread.MIN_PRIORITY);
			runnerThread.start();
		}
	}
	
	/**
	 * Stops the batch download process and termination all threads.
	 */
	public void stop() {
		if (isRunning) {
			
			// Pending progress updates are removed first, so none can run after the interrupted
			// notification is queued and redraw the progress bar.
			handler.removeCallbacks(updateProgress);
			handler.post(new Runnable() {
	
				@Override
				public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED);
				}
				
			});
			// Interrupting the download thread stops it before its next transaction. Interrupting
			// the runner wakes it from its 3-second sleep, which ends setupTransactions.
			downloadThread.interrupt();
			runnerThread.interrupt();
			isRunning = false;
		}
	}

	/**
	 * Runs on the runner thread. For each configured section it fills firstLevel and then runs the
	 * three levels to completion before it moves to the next section, so only one section's
	 * transactions exist at a time.
	 */
	private void setupTransactions() throws InterruptedException {
		
		// New lists on each run, so transactions from an earlier or interrupted run cannot be
		// matched by callbacks of this one.
		this.firstLevel = new ArrayList<>();
		this.secondLevel = new ArrayList<>();
		this.thirdLevel = new ArrayList<>();
		// Feeds are added on the download thread and removed in the main-thread callbacks.
		this.running = Collections.synchronizedList(new ArrayList<>());
		this.retries = new ArrayList<>();
		// Counted per run, so that a run after an interrupted one starts again from 0.
		Factory.resetIdGenerator();
		workDone = 0;
		totalWork = 0;
		
		// Categories are prepared for every tab that maps to a section; if no tab does, firstLevel
		// stays empty and no download thread is started.
		prepareCategories();
		if (!firstLevel.isEmpty()) {
			startTransactions();
		}

		// Each block that follows has the same shape: prepare the section's first-level feed, then
		// run all three levels before the next section is prepared.
		if (confMan.hasSection("SpeakersViewController")) {
			prepareItems(5);
			startTransactions();
		}

		if (confMan.hasSection("DirectoryViewController")) {
			prepareItems(6);
			startTransactions();
		}

		//Items View Controller
		if (confMan.hasSection("ItemsViewController")) {
			prepareItems(1);
			startTransactions();
		}

		if (confMan.hasSection("TourBusViewController") || confMan.hasSection("SessionsViewController")) {
			prepareTour();
			startTransactions();
		}

		if (confMan.hasSection("AttendeesViewController")) {
			prepareAttendees();
			startTransactions();
		}

		if (confMan.hasSection("DiscViewController")) {
			prepareDiscography();
			startTransactions();
		}
		
		if (confMan.hasSection("FavoritesViewController")) {
			prepareFavorites();
			startTransactions();
		}

		if (confMan.hasSection("FeaturesViewController")) {
			prepareFeatures();
			startTransactions();
		}

		if (confMan.hasSection("MusicViewController")) {
			prepareMusic();
			startTransactions();
		}

		if (confMan.hasSection("NewsViewController")) {
			prepareNews();
			startTransactions();
		}

		if (confMan.hasSection("PhotosViewController")) {
			preparePhotos();
			startTransactions();
		}

		if (confMan.hasSection("LocationsViewController")) {
			prepareLocations();
			startTransactions();
		}

		// Runs whatever sections are configured: the app header image and the theme backgrounds
		// are always fetched last.
		prepareMiscellaneous();
		startTransactions();
		
		// The flag is set only when every counted unit of work finished. Failed images and feeds
		// that fail twice are never counted as done, so any such failure leaves the flag unset.
		if (workDone == totalWork) {
			PreferenceManager.get().setBoolean("batchDownloadFinished", true);
		}
		
		long endTimeMs = System.currentTimeMillis();
		long difference = endTimeMs - startTimeMs;
		
		// For example, a difference of 125000 ms gives minutes = 2 and a remainder of 5000 ms,
		// which is logged as 5 seconds.
		long minutes = difference / (1000 * 60) ;
		long seconds = difference % (1000 * 60);
		
		String endMessage = Strings.build(
				"Batch download has finished in -> ",
				String.valueOf(minutes),
				" minutes, ",
				String.valueOf(seconds/1000),
				" seconds");

		L.i(TAG, endMessage);
		
		// Queued progress updates are dropped so they cannot overwrite the finished notification
		// that is posted next.
		handler.removeCallbacks(updateProgress);
		handler.post(new Runnable() {

			@Override
			public void run() {
				sendNotification(DOWNLOAD_FINISHED);
				// isRunning is cleared only after the finished notification is sent, on the main
				// thread.
				isRunning = false;
			}
			
		});
		
	}

	/**
	 * Levels run strictly in order. A level's finished runnables fill the next level's list, so
	 * that list is complete only once the whole current level has finished.
	 */
	private void startTransactions() throws InterruptedException {
		// activeLevel must point at the running list before its transactions start, because the
		// callbacks resolve transactions by indexing into it.
		activeLevel = firstLevel;
		beginLevelAndMonitor(activeLevel);
		activeLevel = secondLevel;
		beginLevelAndMonitor(activeLevel);
		activeLevel = thirdLevel;
		beginLevelAndMonitor(activeLevel);
		// Lists are emptied so the next section's prepare method starts from empty levels.
		clearTransactions();
	}

	private void clearTransactions() {
		firstLevel.clear();
		secondLevel.clear();
		thirdLevel.clear();
	}

	/**
	 * Starts the download thread for the list and blocks the runner thread until every transaction
	 * in the list reports complete.
	 */
	private void beginLevelAndMonitor(final List<Transaction> list) throws InterruptedException {
		runTransactions(list);
		// Polls every 3 seconds until every transaction in the level is complete. An interrupt from
		// stop() or checkNetwork() ends the wait and the run. An empty level counts as finished at once.
		while (!isLevelFinished(list)) {
			Thread.sleep(3000);
		}
		// An interrupt that came while no sleep waited ends the run before the next level.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
	}

	/**
	 * Returns true for an empty list. A transaction counts as complete only after its finished
	 * runnable has run, so the next level already holds everything that runnable added.
	 */
	private boolean isLevelFinished(List<Transaction> list) {
		for (Transaction t : list) {
			if (!t.isComplete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaced by each runTransactions call; stop() and checkNetwork() interrupt whichever one is
	 * current.
	 */
	private Thread downloadThread;
	
	/**
	 * Main entry to a section executing its transactions.
	 */
	private void runTransactions(final List<Transaction> list) {
		// The id counter is reset for each level's run as well as for each whole run.
		Factory.resetIdGenerator();
		downloadThread = ThreadFactory.newThread(new Runnable() {

			@Override
			public void run() {
				for (Transaction transaction : list) {
					// The interrupt flag is checked before each transaction, so an interrupt stops
					// the loop after the current transaction rather than during it.
					if (downloadThread.isInterrupted()) {
						break;
					}
					// More than 5 requests in flight blocks the loop, so at most 6 data feeds are
					// outstanding at once. Image transactions load synchronously on this thread.
					while (running.size() > 5) {
						Utils.sleep(250);
					}
					executeTransaction(transaction);
					// The network is checked after every transaction, so an outage is noticed
					// within one transaction plus the 5-second grace wait.
					checkNetwork();
				}
			}

		}, Strings.build(TAG, "-> runTransactions().downloadThread"));
		downloadThread.setPriority(Thread.MIN_PRIORITY);
		downloadThread.start();
		
	}

	/**
	 * Synchronized because both the download thread and onDataError's retry call it.
	 */
	private synchronized void executeTransaction(Transaction transaction) {
		String url = transaction.getUrl();
		switch (transaction.getType()) {
			case DataFeed:
				// The feed is added to running before it is requested, so the throttle counts it
				// at once. onDataReady and onDataError remove it.
				running.add(transaction);
				DataAccess dataAccess = DataAccess.newInstance();
				dataAccess.setSuspendTimeoutNotifications(true);
				dataAccess.extendTimeout(TRANSACTION_TIMEOUT);
				// The transaction id goes with the request and comes back in the callback, where
				// it is used as the index into activeLevel.
				dataAccess.getFreshData(url, transaction.getFeedType(), this, transaction.getId());
				break;
			case Image:
				// Images complete synchronously here. A failed load is logged and still marked
				// complete, so the level does not wait for it, but workDone is not increased.
				if (!DataAccess.isOnDisk(transaction.getUrl())) {
					try {
						downloadManager.loadImage(transaction.getUrl());
						workDone++;
					} catch (Exception e) {
						L.e(TAG, e.getMessage());
					}
					transaction.setComplete(true);
				} else {
					transaction.setComplete(true);
					workDone++;
					// Progress is refreshed on every fifth unit of work, to keep notification
					// updates sparse.
					if (workDone%5 == 0) {
						handler.post(updateProgress);
					}
				}
				break;
		}
	}
	
	/**
	 * A single failed check is followed by a 5-second wait and a second check, so only a lasting
	 * outage interrupts the run.
	 */
	private void checkNetwork() {
		if (!Utils.isNetworkUp()) {
			Utils.sleep(5000);
		}
		if (!Utils.isNetworkUp()) {
			handler.removeCallbacks(updateProgress);
			handler.post(new Runnable() {

				@Override
				public void run() {
					sendNotification(DOWNLOAD_INTERRUPTED);
					isRunning = false;
				}
				
			});
			// When called from the download thread this sets that thread's own interrupt flag,
			// which ends its loop at the next transaction. The runner is woken from its sleep and
			// leaves setupTransactions.
			downloadThread.interrupt();
			runnerThread.interrupt();
		}
	}

	/**
	 * Notifies user of download progress
	 */
	@SuppressLint("InlinedApi")
	private void sendNotification(int notifyType) {
		// Builds a complete notification each time and posts it under the same id, so each call
		// replaces whatever this class last showed.
		Context ctx = App.get();
		// The new builder is kept in mBuilder so updateProgress can later change the progress of
		// this exact notification.
		mBuilder =  new NotificationCompat.Builder(ctx);

		mBuilder.setSmallIcon(R.drawable.ic_stat_notify_download);

		int largeIconWidth = (int) ctx.getResources().getDimension(android.R.dimen.notification_large_icon_width);
		Bitmap largeIcon = GraphicsHelper.getScaledBitmap(R.drawable.icon, largeIconWidth);
		mBuilder.setLargeIcon(largeIcon);
		mBuilder.setOnlyAlertOnce(true);
		mBuilder.setContentTitle(ctx.getString(R.string.content_download));
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mBuilder.setChannelId(CHANNEL_ID);
		}
		
		String downloadStatus = ctx.getString(R.string.downloading_all_content);

		switch (notifyType) {
			case DOWNLOAD_STARTING:
				// The start notification cannot be swiped away and shows an indeterminate bar
				// until updateProgress sets a real percentage.
				mBuilder.setOngoing(true);
				mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
				mBuilder.setProgress(100, 0, true);
				break;
			case DOWNLOAD_FINISHED:
				// The finish and interruption notifications remove the progress bar and are
				// dismissed when tapped.
				downloadStatus = ctx.getString(R.string.downloading_content_finished);
				mBuilder.setAutoCancel(true);
				mBuilder.setProgress(0, 0, false);
				break;
			case DOWNLOAD_INTERRUPTED:
				downloadStatus = ctx.getString(R.string.downloading_content_interrupted);
				mBuilder.setAutoCancel(true);
				mBuilder.setProgress(0, 0, false);
				break;
		}

		mBuilder.setTicker(downloadStatus);
		mBuilder.setContentText(downloadStatus);

		//Navigates to Home Screen once notification is clicked on
		Intent resultIntent = new Intent(ctx, HomeActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification opens HomeActivity; CLEAR_TOP with SINGLE_TOP reuses an
		// existing home screen instead of stacking a new one.
		PendingIntent p = PendingIntent.getActivity(ctx, 0, resultIntent, 0);
		mBuilder.setContentIntent(p);

		// Sets an ID for the notification
		// Builds the notification and issues it.
		notificationMan.notify(TAG.hashCode(), mBuilder.build());
	}

	/**
	 * First collects the sections behind the configured tabs, then queues one categories feed per
	 * section.
	 */
	private void prepareCategories() {
		
		List<DataRow> values = confMan.getTabData();
		ArrayList<String> sectionIds = new ArrayList<>();
		for (DataRow dataRow : values) {
			// Tabs whose controller maps to no section are skipped.
			String tabUrl = dataRow.getValue(R.string.K_TAB_CONTROLLER);
			final String section = ConfigManager.getSectionForCategory(tabUrl);
			if (!Utils.isEmpty(section)) {
				sectionIds.add(section);
			}
		}
		
		for (final String section : sectionIds) {
			
			String url = confMan.getCategoriesUrl(section);
			final Transaction trx = Factory.newTransaction(url, AppSections.CATEGORIES);
			firstLevel.add(trx);
			totalWork++;
			
			
			// Runs after the categories feed returns, and queues second-level work for every
			// category row.
			trx.setFinishedRunnable(new Runnable() {

				@Override
				public void run() {
					
					for (DataRow dr : trx.getResults()) {
						
						String featImgUrl = dr.getValue(R.string.K_FEATURED_IMAGE);
						if (!Utils.isEmpty(featImgUrl)) {
							secondLevel.add(Factory.newTransaction(featImgUrl, Type.Image));
							totalWork++;
						}
						
						String categoryImgUrl = dr.getValue(R.string.K_ROW_IMAGE);
						// Unlike the featured image, the row image is queued even when its URL is
						// empty.
						secondLevel.add(Factory.newTransaction(categoryImgUrl, Type.Image));
						totalWork++;
						
						//Prepare the categorized section
						String categoryId = dr.getValue(R.string.K_ID);
						// A categorized-section feed is added only when the row has an id and the
						// config returns a URL for it.
						String catizedSecUrl = confMan.getCategorizedSectionUrl(section, categoryId);
						if (!Utils.isEmpty(categoryId) && !Utils.isEmpty(catizedSecUrl)) {
							Transaction catTrx = Factory.newTransaction(catizedSecUrl, "Items");
							secondLevel.add(catTrx);
							totalWork++;
						}
						
					}
					
				}
			});

		}
		
	}

	/**
	 * Queues the first page of attendees; each returned row adds its list image and, if it has a
	 * country, a flag image.
	 */
	private void prepareAttendees() {
		String url = confMan.getAttendeesUrl("0");

		final Transaction trx = Factory.newTransaction(url, AppSections.ATTENDEES);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String imgUrl = UrlUtils.getListImageUrl(dr);
					Transaction imgTrx = Factory.newTransaction(imgUrl, Type.Image);
					secondLevel.add(imgTrx);
					totalWork++;
					
					//Flag images...
					String countryName = dr.getValue(R.string.K_COUNTRY);
					if (!Utils.isEmpty(countryName)) {
						String flagImgUrl = confMan.getFlagUrl(countryName);
						Transaction flagImgTrx = Factory.newTransaction(flagImgUrl, Type.Image);
						secondLevel.add(flagImgTrx);
						totalWork++;
					}
					
				}
				
			}
		});
		
	}
	
	/**
	 * Queues the first news page. Each row adds the feed's featured header image if there is one,
	 * the row's image and a detail feed.
	 */
	private void prepareNews() {
		String url = confMan.getNewsUrl(1, "0");

		final Transaction trx = Factory.newTransaction(url, AppSections.NEWS);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				final NewsModel newsModel = (NewsModel) trx.getDataModel();
				
				for (DataRow dr : trx.getResults()) {

					String featuredImageHeader = newsModel.getFeaturedImageUrl();
					if (!Utils.isEmpty(featuredImageHeader)) {
						secondLevel.add(Factory.newTransaction(featuredImageHeader, Type.Image));
						totalWork++;
					}
					
					// Twitter rows use the detail image URL for their row image, and their detail
					// feed adds a further third-level image from its first result.
					boolean twitterType = NewsModel.NewsTypes.twitter.toString().equals(newsModel.getType(dr));
					String imgUrl = (!twitterType) ? UrlUtils.getListImageUrl(dr) : UrlUtils.getDetailImageUrl(dr);
					secondLevel.add(Factory.newTransaction(imgUrl, Type.Image));
					totalWork++;

					String guid = dr.getValue(R.string.K_GUID);
					String newsDetailUrl = confMan.getNewsDetailUrl(guid);
					final Transaction detail = Factory.newTransaction(newsDetailUrl, AppSections.NEWS_DETAIL);
					secondLevel.add(detail);
					totalWork++;

					//Twitter content, delve deeper to fetch the 'photo' image
					if (twitterType) {

						detail.setFinishedRunnable(new Runnable() {

							@Override
							public void run() {
								
								String twitterImgUrl = UrlUtils.getListImageUrl(detail.getResults().get(0));
								thirdLevel.add(Factory.newTransaction(twitterImgUrl, Type.Image));
								totalWork++;
								
							}
						});
					}
				}
				
			}
		});
		
	}

	/**
	 * Queues the first photos page; rows with no detail image URL are skipped.
	 */
	private void preparePhotos() {
		String url = confMan.getPhotosUrl("0");
		
		final Transaction trx = Factory.newTransaction(url, AppSections.PHOTOS);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String imgUrl = UrlUtils.getDetailImageUrl(dr);
					if (Utils.isEmpty(imgUrl)) {
						continue;
					}
					secondLevel.add(Factory.newTransaction(imgUrl, Type.Image));
					totalWork++;
					secondLevel.add(Factory.newTransaction(imgUrl, Type.Image));
					totalWork++;

				}
				
			}
		});
		
	}
	
	/**
	 * Queues the first features page and, for each row, its image.
	 */
	private void prepareFeatures() {
		String url = confMan.getFeaturesUrl("0");
		
		final Transaction trx = Factory.newTransaction(url, AppSections.FEATURES);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String imgUrl = dr.getValue(R.string.K_IMGURL);
					secondLevel.add(Factory.newTransaction(imgUrl, Type.Image));
					totalWork++;
					
				}
				
			}
		});
	}
	
	/**
	 * Queues the first locations page. Each row adds its icon image and a detail feed, whose first
	 * result provides a third-level image.
	 */
	private void prepareLocations() {
		String url = confMan.getLocationsUrl(null, null, "0", null);
		
		final Transaction trx = Factory.newTransaction(url, AppSections.LOCATIONS);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String iconImgUrl = dr.getValue(R.string.K_ICON_IMGURL);
					secondLevel.add(Factory.newTransaction(iconImgUrl, Type.Image));
					totalWork++;
					
					String locationId = dr.getValue(R.string.K_ID);
					String detailUrl = confMan.getLocationsDetailUrl(locationId);
					final Transaction detail = Factory.newTransaction(detailUrl, AppSections.LOCATIONS_DETAIL);
					secondLevel.add(detail);
					totalWork++;
					
					// detail.getResults().get(0) throws on a detail feed with no rows; onDataReady
					// still marks the transaction complete in its finally block.
					detail.setFinishedRunnable(new Runnable() {

						@Override
						public void run() {
							
							String imgUrl = detail.getResults().get(0).getValue(R.string.K_IMGURL);
							thirdLevel.add(Factory.newTransaction(imgUrl, Type.Image));
							totalWork++;
							
						}
					});
				}
				
			}
		});
		
	}
	
	/**
	 * Queues the favorites index and, for each row, its image.
	 */
	private void prepareFavorites() {
		String url = confMan.getFavoritesUrl("index", null);
		
		final Transaction trx = Factory.newTransaction(url, AppSections.FAVORITES);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String imgUrl = dr.getValue(R.string.K_IMGURL);
					secondLevel.add(Factory.newTransaction(imgUrl, Type.Image));
					totalWork++;
				}
			}
		});
	}
	
	/**
	 * Queues the first tours page. Each row adds a detail feed, whose first result's flyer image
	 * becomes a third-level image.
	 */
	private void prepareTour() {
		String url = confMan.getToursUrl("0", 1, "", "");
		
		final Transaction trx = Factory.newTransaction(url, AppSections.TOUR);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String id = dr.getValue(R.string.K_GUID);
					String detailUrl = confMan.getToursDetailUrl(id);
					final Transaction preview = Factory.newTransaction(detailUrl, AppSections.TOUR_DETAIL);
					secondLevel.add(preview);
					totalWork++;
					
					preview.setFinishedRunnable(new Runnable() {

						@Override
						public void run() {
							
							String imgUrl = preview.getResults().get(0).getValue(R.string.K_FLYER_IMAGE);
							thirdLevel.add(Factory.newTransaction(imgUrl, Type.Image));
							totalWork++;
							
						}
					});
					
				}
				
			}
		});
		
	}
	
	/**
	 * Queues the first roster page and, for each member, the headshot image.
	 */
	private void prepareRoster() {
		String url = confMan.getRosterUrl("0");
		
		final Transaction trx = Factory.newTransaction(url, AppSections.ROSTER);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String imgUrl = dr.getValue(R.string.K_HEADSHOT);
					secondLevel.add(Factory.newTransaction(imgUrl, Type.Image));
					totalWork++;
					
				}
			}
		});
		
	}
	
	/**
	 * Queues the first discography page. Each row adds its cover image and a detail feed, whose
	 * first result's cover image goes to the third level.
	 */
	private void prepareDiscography() {
		String url = confMan.getDiscographyUrl("0");
		
		final Transaction trx = Factory.newTransaction(url, AppSections.DISCOGRAPHY);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String imgUrl = dr.getValue(R.string.K_CFIMAGE);
					secondLevel.add(Factory.newTransaction(imgUrl, Type.Image));
					totalWork++;
					
					String id = dr.getValue(R.string.K_GUID);
					String detailUrl = confMan.getDiscographyDetailUrl(id);
					final Transaction preview = Factory.newTransaction(detailUrl, "DiscographyDetailActivity");
					secondLevel.add(preview);
					totalWork++;
					
					preview.setFinishedRunnable(new Runnable() {

						@Override
						public void run() {
							
							String previewImgUrl = preview.getResults().get(0).getValue(R.string.K_CFIMAGE);
							thirdLevel.add(Factory.newTransaction(previewImgUrl, Type.Image));
							totalWork++;
							
						}
					});
					
				}
			}
		});
		
	}
	
	/**
	 * desc selects which items list to fetch: setupTransactions passes 5, 6 and 1 for three
	 * different sections. Each row adds its image and a detail feed.
	 */
	private void prepareItems(final int desc) {
		String url = confMan.getItemsUrl(desc, "0");
		
		final Transaction trx = Factory.newTransaction(url, "Items");
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String imgUrl = dr.getValue(R.string.K_IMG);
					secondLevel.add(Factory.newTransaction(imgUrl, Type.Image));
					totalWork++;
					
					String id = dr.getValue(R.string.K_GUID);
					String detailUrl = confMan.getItemsDetailUrl(id);
					final Transaction preview = Factory.newTransaction(detailUrl, AppSections.ITEMS_DETAIL);
					secondLevel.add(preview);
					totalWork++;
					
					preview.setFinishedRunnable(new Runnable() {

						@Override
						public void run() {
							
							String previewImgUrl = preview.getResults().get(0).getValue(R.string.K_IMG);
							thirdLevel.add(Factory.newTransaction(previewImgUrl, Type.Image));
							totalWork++;
							
							// Also fetch images embedded in the HTML description
							String description = preview.getResults().get(0).getValue(R.string.K_DESCRIPTION);
							if (!TextUtils.isEmpty(description)) {
								// Captures the src value of each img tag, quoted with either quote
								// type. For example, <img class="x" src='a.png'> gives group 1 =
								// a.png, which is queued as a third-level image.
								Pattern pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*(?:>.*?</img>|>)");
								Matcher matcher = pattern.matcher(description);
								while (matcher.find()) {
									if (!TextUtils.isEmpty(matcher.group(1))) {
										String descriptionImgUrl = matcher.group(1);
										thirdLevel.add(Factory.newTransaction(descriptionImgUrl, Type.Image));
										totalWork++;
									}
								}
							}
							
						}
					});
				}
			}
		});
		
	}

	/**
	 * Queues the menus index; each row adds a section feed, and the finished runnable of each
	 * section feed adds item-detail feeds.
	 */
	private void prepareMenus() {
		String url = confMan.getMenusUrl("index", null);
		
		final Transaction trx = Factory.newTransaction(url, AppSections.MENUS);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {

					String id = dr.getValue(R.string.K_GUID);
					String menuSectionUrl = confMan.getMenusUrl("section", id);
					final Transaction section = Factory.newTransaction(menuSectionUrl, AppSections.MENUS_SECTION);
					firstLevel.add(section);
					totalWork++;
					
					section.setFinishedRunnable(new Runnable() {

						@Override
						public void run() {
							
							for (DataRow dr : trx.getResults()) {

								Transaction mi = new Transaction();
								mi.setFeedType(AppSections.MENUS_ITEM_DETAIL);
								mi.setUrl(confMan.getMenusUrl("itemDetail", dr.getValue(R.string.K_GUID)));								
								firstLevel.add(mi);
								totalWork++;
								
							}
						}
					});
				}
				
			}
		});
	}

	
	/**
	 * Queues one top-users feed for each of the four filters, all on page 1.
	 */
	private void prepareTopUsers() {
		prepareTopUserFiltered(R.string.ALL);
		prepareTopUserFiltered(R.string.MONTHLY);
		prepareTopUserFiltered(R.string.WEEKLY);
		prepareTopUserFiltered(R.string.DAILY);
	}

	/**
	 * Each filtered feed adds every returned user's profile image to the second level.
	 */
	private void prepareTopUserFiltered(int filterName) {
		String url = confMan.getTopUsersUrl(Keys.get(filterName), 1);
		
		final Transaction trx = Factory.newTransaction(url, AppSections.TOP_USERS);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				for (DataRow dr : trx.getResults()) {
					
					String imgUrl = dr.getValue(R.string.K_PROFILE_IMAGE);
					secondLevel.add(Factory.newTransaction(imgUrl, Type.Image));
					totalWork++;
					
				}
				
			}
		});
		
	}

	/**
	 * Queues the first music page. The model's header image is added once if present, and each row
	 * adds a detail feed whose first result gives a third-level image.
	 */
	private void prepareMusic() {
		String url = confMan.getMusicUrl("0");
		
		final Transaction trx = Factory.newTransaction(url, AppSections.MUSIC);
		firstLevel.add(trx);
		totalWork++;
		
		trx.setFinishedRunnable(new Runnable() {

			@Override
			public void run() {
				
				MusicModel mm = (MusicModel) trx.getDataModel();
				// The header is read from the model, not from a row, so it is checked for null and
				// emptiness before it is queued.
				if (mm != null && !Utils.isEmpty(mm.getHeader())) {
					secondLevel.add(Factory.newTransaction(mm.getHeader(), Type.Image));
					totalWork++;
				}
				
				for (DataRow dr : trx.getResults()) {
					
					String id = dr.getValue(R.string.K_GUID);
					String detailUrl = confMan.getMusicDetailUrl(id);
					final Transaction preview = Factory.newTransaction(detailUrl, AppSections.MUSIC_DETAIL);
					secondLevel.add(preview);
					totalWork++;
					
					preview.setFinishedRunnable(new Runnable() {

						@Override
						public void run() {
							
							String previewImgUrl = UrlUtils.getListImageUrl(preview.getResults().get(0));
							thirdLevel.add(Factory.newTransaction(previewImgUrl, Type.Image));
							totalWork++;
							
						}
					});
					
					
				}
				
			}
		});
		
	}

	/**
	 * Queues images only, all at the first level, so these transactions never add work to later
	 * levels.
	 */
	private void prepareMiscellaneous() {
		String applicationHeaderImgUrl = confMan.getApplicationImageUrl(IMG_WIDTH, IMG_HEIGHT);
		firstLevel.add(Factory.newTransaction(applicationHeaderImgUrl, Type.Image));
		totalWork++;
		List<String> bgs = ThemeManager.get().getBackgroundUrls();
		for(String bg : bgs){
			firstLevel.add(Factory.newTransaction(bg, Type.Image));
			totalWork++;
		}
	}
	
	/**
	 * Runs on the main thread. It turns workDone/totalWork into a percentage and redraws the last
	 * notification's progress bar.
	 */
	private Runnable updateProgress = new Runnable() {
		
			@Override
			public void run() {

				BigDecimal done = new BigDecimal(workDone);
				BigDecimal all = new BigDecimal(totalWork);
				// Rounded to two decimals before scaling, for example 37/120 = 0.3083 rounds to
				// 0.31, which gives 31 percent.
				BigDecimal progress = done.divide(all, 2, BigDecimal.ROUND_HALF_UP);
				progress = progress.multiply(new BigDecimal(100));
				int totalProgress = progress.intValue();
				// Updates stop above 95 percent, and the finished notification then replaces the
				// bar.
				if (totalProgress <= 95) {
					// mBuilder is the builder from the last sendNotification call, so the progress
					// bar is set on the most recently shown notification.
					// Not once the run is stopped: the last builder is then the interrupted one.
					if (mBuilder != null && isRunning) {
						mBuilder.setProgress(100, totalProgress, false);
						notificationMan.notify(TAG.hashCode(), mBuilder.build());
					}
				}
			}
		};
	
	/**
	 * Compares list identities, so it reports which level the callbacks were resolving against
	 * when an error was logged.
	 */
	private String buildLevelLogString() {
		StringBuilder sb = new StringBuilder("Active Level: ");
		if (activeLevel == firstLevel) {
			sb.append("1st level");
		} else if (activeLevel == secondLevel) {
			sb.append("2nd level");
		} else if (activeLevel == thirdLevel) {
			sb.append("3rd level");
		}
		return sb.toString();
	}
	
	/**
	 * Logs the current counts; onDataError calls it too when a transaction is abandoned.
	 */
	private void logWork() {
		L.d(TAG, Strings.build(
				"Batch work done: ",
				String.valueOf(workDone),
				" of ",
				String.valueOf(totalWork)));
	}
	
	/**
	 * A failed feed is retried once by calling executeTransaction again. If it fails a second time
	 * it is marked complete without counting as work done, so the level can still finish.
	 */
	@Override
	public void onDataError(Exception e, String feedType, Object id) {
		try {
			// A non-Integer id or an index outside activeLevel throws, and the outer catch only
			// logs it, so that transaction is never marked complete.
			final int index = (Integer) id;
			Transaction tran = activeLevel.get(index);
			running.remove(tran);
			// retries persists for the whole run, so each transaction gets exactly one retry.
			if (!retries.contains(tran)) {
				L.w(TAG, "Retrying batch transaction: " + tran.getUrl());
				retries.add(tran);
				executeTransaction(tran);
			} else {
				L.e(TAG, "Batch transaction failed: " +  tran.getUrl());
				logWork();
				tran.setComplete(true);
				L.e(TAG, buildLevelLogString(), e);
				if (workDone%5 == 0) {
					handler.post(updateProgress);
				}
			}
		} catch (Exception e2) {
			L.e(TAG, buildLevelLogString(), e2);
		}
	}

	/**
	 * Counts the feed as done, stores its rows and model on the transaction, runs its finished
	 * runnable to queue follow-up work, and then marks it complete.
	 */
	@Override
	public void onDataReady(Object model, String feedType, Object id) {
		try {
			// workDone is increased before the transaction is looked up, so it is counted even
			// when the lookup fails.
			workDone ++;
			logWork();
			int index = (Integer) id;
			Transaction tran = activeLevel.get(index);
			running.remove(tran);
			// Only row-based models add rows; other models are stored but leave getResults
			// unchanged, so the finished runnables see no rows to expand.
			if (model instanceof AbstractDataRowModel) {
				AbstractDataRowModel absModel = (AbstractDataRowModel) model;
				tran.getResults().addAll(absModel.getData());
				L.v(TAG, "Model count: type=" + feedType + ", count=" + tran.getResults().size());
			}
			tran.setDataModel(model);
			Runnable finishedRunnable = tran.getFinishedRunnable();
			try {
				if (finishedRunnable != null) {
					finishedRunnable.run();
				}
			} finally {
				// Marking complete is what releases beginLevelAndMonitor, also when the runnable
				// throws, as on a detail feed with no rows.
				tran.setComplete(true);
			}
			// Progress is posted on every fifth completed unit of work.
			if (workDone%5 == 0) {
				handler.post(updateProgress);
			}
		} catch (Exception e1) {
			L.e(TAG, buildLevelLogString(), e1);
		}
	}

}
