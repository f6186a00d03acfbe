/*
 * Shows a book one page at a time from a bundled text file chosen by the default language, where
 * each page begins after a line starting with its number and a dot. Swipes, the page-number field
 * and each resume set currentPage and lastPage, then start a RefreshPage task that reads the page
 * off the UI thread and shows it at the scroll offset saved for that page. Page numbers, the run
 * count and per-page scroll offsets live in the default shared preferences through one static
 * editor. When a Parse user is logged in, these values are pulled from a GospelOfBarnabas object
 * on resume and pushed to it on pause. Banner and interstitial ads are set up unless the app
 * counts as ad-free.
 */
package info.meltanix.gospelofbarnabas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import info.meltanix.core.essentials.IOEssentialsAndroid;
import info.meltanix.core.essentials.LocaleEssentials;
import info.meltanix.core.essentials.StringEssentials;
import info.meltanix.core.essentials.SystemEssentialsAndroid;
import info.meltanix.core.essentials.UIEssentialsAndroid;
import info.meltanix.core.ui.ActivitySwipeDetector;
import info.meltanix.core.ui.Boast;
import info.meltanix.core.ui.ShareText;
import info.meltanix.parse.ParseUtils;

/**
 * Receives swipe callbacks from the ActivitySwipeDetector attached to the navigation view:
 * left-to-right goes back a page, right-to-left goes forward.
 */
public class MainActivity extends Activity implements ActivitySwipeDetector.SwipeInterface {
	private EditText line;
	private ShareText text;
	/**
	 * Page shown or being loaded; back swipes stop at 0, and no upper bound is kept here because
	 * getPageContent falls back when a page has no text.
	 */
	private int currentPage = 0;
	/**
	 * Page shown before the latest move, used as the fallback when the requested page has no text.
	 */
	private int lastPage = 0;
	private ScrollView scroll;
	private static SharedPreferences pref;
	private static SharedPreferences.Editor editor;
	/**
	 * Set in onPause and cleared in resume; volatile because getPageContent reads it on
	 * RefreshPage's background thread to abandon a load.
	 */
	private volatile boolean activityStopped = false;
	private PublisherAdView adview;
	private static Context context;
	private static Intent shareIntent;
	private ProgressDialog mDialog;
	/**
	 * Count of resumes, stored under runCount; the interstitial needs more than 3 and the rating
	 * prompt fires at exactly 7.
	 */
	private int runCount;
	/**
	 * True from RefreshPage.onPreExecute until onPostExecute shows the page; swipes, taps and the
	 * page field are ignored meanwhile.
	 */
	private boolean busy = false;
	private InterstitialAd interstitial = null;
	private ParseObject parseObject;
	private Handler handler;

	@Override
	public void onDestroy() {
		destroyAd();
		if (runCount > 3 && interstitial != null) {
			// The interstitial is shown at most once a day, and only after more than three resumes.
			if (interstitial.isLoaded() && (System.currentTimeMillis() - pref.getLong("InterstitialLastRun", 0) >= (60 * 60 * 24 * 1000))) {
				// The time is stored before showing, so the one-day window counts from when the ad
				// was shown.
				editor.putLong("InterstitialLastRun", System.currentTimeMillis());
				editor.commit();
				interstitial.show();
			}
		}
		super.onDestroy();
	}


	// Moves scroll positions stored under the old scroll_1_/scroll_2_ keys to scroll_ keys.
	private void fixScrolls() {
		new Thread(new Runnable() {
			public void run() {
				int scrollY;
				// Keys 0 through 222 are checked, the same 223 slots that are synced to the cloud;
				// -1 marks an absent key. If both old keys exist, the scroll_1_ value wins because
				// it is written last.
				for (int i = 0; i <= 222; i++) {
					scrollY = pref.getInt("scroll_2_" + i, -1);
					if (scrollY != -1) {
						editor.putInt("scroll_" + i, scrollY);
						editor.remove("scroll_2_" + i);
					}
					scrollY = pref.getInt("scroll_1_" + i, -1);
					if (scrollY != -1) {
						editor.putInt("scroll_" + i, scrollY);
						editor.remove("scroll_1_" + i);
					}
				}
				// The flag stops resume from starting this move again.
				editor.putBoolean("scrollsUpdated", true);
				editor.commit();
			}
		}).start();
	}


	/**
	 * Does nothing when no banner was created; otherwise detaches the banner from its layout
	 * before destroying it.
	 */
	private void destroyAd() {
		if (adview != null) {
			ViewGroup parent = (ViewGroup) adview.getParent();
			if (parent != null) {
				parent.removeView(adview);
			}
			adview.destroy();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView; its result tells whether
		// the custom title layout can be set.
		boolean customTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (customTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);
			// Removes the padding of the system title container.
			int titleId = -1000;
			try {
				Class<?> internalIds = Class.forName("com.android.internal.R$id");
				Field titleField = internalIds.getField("title_container");
				titleId = (Integer) titleField.get(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (titleId != -1000) {
				ViewGroup titleContainer = (ViewGroup) getWindow().findViewById(titleId);
				if (titleContainer != null) {
					titleContainer.setPadding(0, 0, 0, 0);
				}
			}
		}

		// These static fields are reassigned on every onCreate, and the rest of the class reads
		// preferences only through them.
		context = this;
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		editor = pref.edit();

		handler = new Handler();
		// Starts from the stored count; resume adds one each time.
		runCount = pref.getInt("runCount", 0);

		text = (ShareText) findViewById(R.id.Text);

		findViewById(R.id.SwipeNavigation).setOnTouchListener(new ActivitySwipeDetector(this, this, true));

		line = (EditText) findViewById(R.id.Line);
		line.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Text that isn't a number leaves the page unchanged, and so does an action while a
				// page loads.
				if (!busy && (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					try {
						// Any integer is taken, including negatives or numbers past the end;
						// getPageContent falls back to lastPage when the page has no text.
						int page = Integer.parseInt(v.getText().toString());
						lastPage = currentPage;
						currentPage = page;
						new RefreshPage().execute();
					} catch (NumberFormatException e) {
					}
				}
				// Returning false lets the default editor action run as well.
				return false;
			}
		});

		findViewById(R.id.title_bar_website).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:ExamplePublisher"));
				startActivity(intent);
			}
		});

		findViewById(R.id.title_icon).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens this app's store listing; when no activity can handle the link, the click
				// does nothing.
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});

		scroll = (ScrollView) findViewById(R.id.SCROLLER);

		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		scroll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the scroll view stores its current offset under scroll_ plus the
				// page number, so the position is saved while the user scrolls.
				editor.putInt("scroll_" + currentPage, scroll.getScrollY());
				editor.commit();
				return false;
			}
		});

		if (!SystemEssentialsAndroid.isAdFree(context)) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.DfpAD);

			adview = new PublisherAdView(this);
			adview.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adview.setAdSizes(AdSize.SMART_BANNER);
			layout.addView(adview);
			adview.loadAd(new PublisherAdRequest.Builder().build());

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
			interstitial.loadAd(new AdRequest.Builder().build());

		}
	}


	@Override
	public void onResume() {
		super.onResume();
		ParseUtils.initialize(this);
		resume();
	}


	private void resume() {

		// While the ParseUtils dialog is showing, this retries every 100 ms on the main handler;
		// once it closes, sync runs first so that cloud values are in preferences before
		// currentPage and lastPage are read.
		if (ParseUtils.isDialogShowing()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					resume();
				}
			}, 100);
		} else {
			sync();

			// Staff users and ad-free installs lose both the banner and the interstitial.
			if (ParseUtils.isStaff() || SystemEssentialsAndroid.isAdFree(this)) {
				destroyAd();
				interstitial = null;
			}
			// Stored values win; the field values serve only as defaults when nothing is saved.
			currentPage = pref.getInt("currentPage", currentPage);
			lastPage = pref.getInt("lastPage", lastPage);
			runCount++;
			editor.putInt("runCount", runCount);
			editor.commit();
			activityStopped = false;
			busy = false;

			if (!pref.getBoolean("scrollsUpdated", false)) {
				fixScrolls();
			}

			if (adview != null) {
				adview.resume();
			}

			new RefreshPage().execute();
			rateApp();
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}


	@Override
	public void onPause() {
		// The orientation is stored here so that saveOnCloud can push it with the other values.
		editor.putInt("orientation", getResources().getConfiguration().orientation);
		editor.apply();

		saveOnCloud();

		// Set before the text is cleared, so a RefreshPage still running drops its result instead
		// of showing it.
		activityStopped = true;
		text.setText("");

		if (adview != null) {
			adview.pause();
		}

		super.onPause();
	}


	@Override
	public void onLeftToRight(View v) {
		if (!busy) {
			lastPage = currentPage;
			// Page 0 is the floor: a back swipe on page 0 reloads page 0, with lastPage also 0.
			if (currentPage > 0) {
				currentPage = currentPage - 1;
			}
			new RefreshPage().execute();
		}
	}


	@Override
	public void onRightToLeft(View v) {
		if (!busy) {
			lastPage = currentPage;
			// No upper cap; a page past the end has no text and falls back to lastPage.
			currentPage = currentPage + 1;
			new RefreshPage().execute();
		}
	}


	@Override
	public void onTouch(View v) {
	}


	@Override
	public void onClick(View v) {
		if (!busy) {
			runOnUiThread(new Runnable() {
				public void run() {
					Boast.makeText(context, getResources().getString(R.string.PageChange), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


	/**
	 * Synchronized so that overlapping RefreshPage tasks don't scan at once; returns null when
	 * stopped. For currentPage 5, lines are collected after the one starting "5." up to the one
	 * starting "6.", so the numbered line itself is left out, and each collected line is trimmed
	 * and ends with a newline.
	 */
	private synchronized String getPageContent() {
		String content = null;
		if (!activityStopped) {
			content = "";
			String language = "en";
			// Turkish text is used only when the default language is tr; any other language reads
			// the English file.
			if (LocaleEssentials.LANGUAGE_DEFAULT.equals("tr")) {
				language = "tr";
			}
			String lines[] = IOEssentialsAndroid.readStrings(context, "barnabas_" + language + ".txt");
			boolean found = false;
			for (int i = 0; i < lines.length; i++) {
				if (activityStopped) {
					return null;
				}
				if (lines[i].startsWith(currentPage + ".")) {
					found = true;
					continue;
				}
				if (found) {
					if (lines[i].startsWith((currentPage + 1) + ".")) {
						break;
					}
					content += lines[i].trim() + "\n";
				}
			}
			// A page with no text, such as one past the end, falls back to lastPage and loads that
			// page instead, unless it is lastPage itself.
			if (content.equals("") && currentPage != lastPage) {
				// Example: with lastPage 222 and an empty page 223, currentPage becomes 222 and
				// the recursive call reads 222; the two are then equal, so recursion stops even if
				// 222 is empty too.
				currentPage = lastPage;
				content = getPageContent();
			}
		}
		return content;
	}


	private void rateApp() {
		// Only on the seventh resume, 3.5 seconds later, and skipped if the activity has stopped
		// by then.
		if (runCount == 7) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (!activityStopped) {
						AlertDialog dialog = new AlertDialog.Builder(UIEssentialsAndroid.getDialogContext(MainActivity.this))
								.setMessage(getResources().getString(R.string.RATEAPP)).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id=" + getPackageName()));
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
								}
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
						TextView message = (TextView) dialog.findViewById(android.R.id.message);
						message.setGravity(Gravity.CENTER);

						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					}
				}
			}, 3500);
		}
	}


	/**
	 * Loads one page: onPreExecute marks busy and shows a progress dialog, doInBackground reads
	 * the page and stores the page numbers, and onPostExecute shows the text and restores the
	 * scroll offset.
	 */
	private class RefreshPage extends AsyncTask<Void, Void, Void> {
		private String content;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (activityStopped) {
				// When stopped, no dialog is created and busy stays unchanged; a task cancelled
				// here never reaches onPostExecute.
				cancel(true);
			} else {
				busy = true;
				findViewById(R.id.mainLayout).requestFocus();
				mDialog = new ProgressDialog(UIEssentialsAndroid.getDialogContext(MainActivity.this));
				mDialog.setMessage(getString(R.string.LOADING));
				mDialog.show();
			}
		}


		@Override
		protected Void doInBackground(Void... v) {
			content = getPageContent();
			if (!activityStopped) {
				// currentPage may have been changed by the fallback in getPageContent, so the
				// stored number is the page actually loaded.
				editor.putInt("currentPage", currentPage);
				editor.putInt("lastPage", lastPage);
				editor.apply();
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Any exception from dismissing the dialog is ignored.
			try {
				mDialog.dismiss();
			} catch (Exception e) {
			}
			if (activityStopped) {
				cancel(true);
			} else {
				line.setText(currentPage + "");
				text.setText(content);
				busy = false;
				// Scrolling is posted 100 ms later on the UI thread; a page with no saved key
				// scrolls to 0.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							scroll.scrollTo(0, pref.getInt("scroll_" + currentPage, 0));
						} catch (Exception e) {
							scroll.scrollTo(0, 0);
						}
					}
				}, 100);
			}
		}
	}


	private void sync() {
		// Only runs for a logged-in Parse user. getFirst blocks, and when it throws, parseObject
		// keeps its earlier value.
		if (ParseUtils.isSuccessfulLogin()) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("GospelOfBarnabas");
			query.whereEqualTo("user", ParseUtils.getCurrentUser());
			try {
				parseObject = query.getFirst();
			} catch (ParseException e) {
			}
			// Cloud values replace local ones only when the object was updated after lastSync,
			// which saveOnCloud sets after each successful save.
			if (parseObject != null && parseObject.getUpdatedAt().getTime() > pref.getLong("lastSync", 0)) {
				editor.putInt("runCount", parseObject.getInt("runCount"));
				editor.putInt("orientation", parseObject.getInt("orientation"));
				editor.putInt("currentPage", parseObject.getInt("currentPage"));
				editor.putInt("lastPage", parseObject.getInt("lastPage"));
				String scrollPositions[] = null;
				if (parseObject.getString("scroll") != null) {
					// The string holds offsets for pages 0 to 222 separated by semicolons, as
					// written by saveOnCloud; entry i goes to scroll_ plus i.
					scrollPositions = parseObject.getString("scroll").split(";");
				}
				for (int i = 0; i <= 222; i++) {
					if (scrollPositions != null) {
						editor.putInt("scroll_" + i, Integer.parseInt(scrollPositions[i]));
					}
				}
				editor.apply();
			}
		}
	}


	private void saveOnCloud() {
		ParseUtils.disablePersistentLogin();
		// Creates the user's object on first save. The 223 scroll offsets, 0 for pages never
		// scrolled, are joined with semicolons, e.g. "0;120;0;…", and sync splits them the same
		// way.
		if (ParseUtils.isSuccessfulLogin()) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("GospelOfBarnabas");
			query.whereEqualTo("user", ParseUtils.getCurrentUser());
			try {
				parseObject = query.getFirst();
			} catch (ParseException e) {
			}
			if (parseObject == null) {
				parseObject = new ParseObject("GospelOfBarnabas");
			}
			parseObject.put("user", ParseUtils.getCurrentUser());
			parseObject.put("runCount", pref.getInt("runCount", 0));
			parseObject.put("orientation", pref.getInt("orientation", -1));
			parseObject.put("currentPage", pref.getInt("currentPage", currentPage));
			parseObject.put("lastPage", pref.getInt("lastPage", lastPage));
			String[] scroll = new String[223];
			for (int i = 0; i <= 222; i++) {
				scroll[i] = pref.getInt("scroll_" + i, 0) + "";
			}
			parseObject.put("scroll", StringEssentials.glue(scroll, ";"));
			try {
				parseObject.save();
				// lastSync takes the server's updatedAt, so the next sync does not pull back this
				// same save.
				editor.putLong("lastSync", parseObject.getUpdatedAt().getTime());
				editor.apply();
			} catch (ParseException e) {
			}
		}
	}

}
