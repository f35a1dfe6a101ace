/*
 * Tests the details screen and the content screen of a search result. These are reached by
 * quick-searching terms, tapping a result and, for content, pressing its view-content button. The
 * tests check the fields and type icon shown in the details, the text, image and unsupported-type
 * previews, and saving to the downloads folder and opening the saved file. They also check reading
 * a content link relative to a page, and the messages shown when storage is missing or the
 * download fails. Storage state and the network are set through Robolectric shadows before each
 * case.
 */
package gr.zaltelin.di.madgik.gcubesearch.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** A result's details, and its content's preview, download and opening. */
public class ContentTest extends AppTestBase {

	/** Quick-searches the terms and opens the details of the result at the index. */
	private static DetailedResult details(String terms, int index) throws InterruptedException {
		// The app keeps its results in a static field, so each call starts with none.
		QuickResults.allResults = null;
		QuickSearch quick = Robolectric.buildActivity(QuickSearch.class).setup().get();
		type(quick, R.id.search_terms, terms);
		quick.findViewById(R.id.search_button).performClick();
		QuickResults results = open(started(quick), QuickResults.class);
		awaitQuickResults(results);
		((ViewGroup) results.findViewById(R.id.ResultsView)).getChildAt(index).performClick();
		return open(started(results), DetailedResult.class);
	}

	/** Opens the content of the result at the index of a quick search. */
	private static ActivityController<Save> content(String terms, int index) throws InterruptedException {
		DetailedResult detailed = details(terms, index);
		detailed.findViewById(R.id.view_content).performClick();
		// Built rather than opened, so callers get the controller and can pause, resume or
		// recreate it.
		return build(started(detailed), Save.class);
	}

	/** The number of boxes that the details screen shows. */
	private static int boxes(DetailedResult detailed) {
		return ((ViewGroup) detailed.findViewById(R.id.DetailsView)).getChildCount();
	}

	private byte[] held(String file) throws Exception {
		// Reads the file straight from the service, giving the bytes the app should show or save.
		try (InputStream in = new URL("http://localhost:" + service.getAddress().getPort() + "/search/files/" + file).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String message(Save save) {
		return ((TextView) save.findViewById(R.id.messageBox)).getText().toString();
	}

	private static Button button(Save save) {
		return (Button) save.findViewById(R.id.startBtn);
	}

	@Test
	public void details() throws Exception {
		SimpleSearch simple = searchScreen(SimpleSearch.class, "Fish");
		type(simple, R.id.search_terms, "cod");
		Results results = results(simple, R.id.search_button).get();
		((ViewGroup) results.findViewById(R.id.ResultsView)).getChildAt(0).performClick();
		DetailedResult detailed = open(started(results), DetailedResult.class);

		ViewGroup box = (ViewGroup) ((ViewGroup) ((ViewGroup) detailed.findViewById(R.id.DetailsView)).getChildAt(0)).getChildAt(0);
		ViewGroup fields = (ViewGroup) box.getChildAt(1);
		assertEquals("title\nAtlantic cod\nsubject\nGadus morhua of the North Atlantic\n", textIn(fields));
		for (int i = 0; i < fields.getChildCount(); i++) {
			TextView field = (TextView) fields.getChildAt(i);
			// Even children are field names, set bold; odd ones are values. For example, index 0
			// (title) is bold and index 1 (Atlantic cod) is plain.
			assertEquals(i % 2 == 0, field.getTypeface() != null && (field.getTypeface().getStyle() & Typeface.BOLD) != 0);
		}
		// The type arrives after the screen opens, so the test waits for it before checking the
		// icon.
		idleUntil(() -> "text/plain".equals(DetailedResult.mimeType));
		assertEquals(R.drawable.txt, icon(DetailedResult.image));

		detailed.findViewById(R.id.button1).performClick();
		assertTrue(detailed.isFinishing());
		// Closing the details clears the static type, so the next details start with it unknown.
		assertNull(DetailedResult.mimeType);

		// Offline the type stays unknown, and the details show once however often the screen resumes or turns
		offline();
		((ViewGroup) results.findViewById(R.id.ResultsView)).getChildAt(0).performClick();
		ActivityController<DetailedResult> offline = build(started(results), DetailedResult.class);
		offline.pause().resume();
		assertEquals(1, boxes(offline.get()));
		// recreate makes a new activity instance, so boxes reads from offline.get() again.
		offline.recreate();
		assertEquals(1, boxes(offline.get()));
	}

	@Test
	public void preview() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Save text = content("atlantic cod", 0).get();
		// The text arrives after a download, hence the wait; it is loaded as data and compared
		// with the file decoded as UTF-8.
		idleUntil(() -> shadowOf(text.webview).getLastLoadData() != null);
		assertEquals(new String(held("cod.txt"), "UTF-8"), shadowOf(text.webview).getLastLoadData().data);
		assertEquals(View.GONE, text.findViewById(R.id.messageBox).getVisibility());

		Save pdf = content("report", 0).get();
		// A PDF gets no web view, only the cannot-open message.
		assertNull(pdf.webview);
		assertEquals(text(R.string.cannotOpen), message(pdf));

		// An image shows from its link, in one preview however often the screen resumes
		ActivityController<Save> image = content("cod photograph", 0);
		image.pause().resume();
		assertEquals(1, ((ViewGroup) image.get().findViewById(R.id.scrollInternal)).getChildCount());
		assertEquals(DetailedResult.contentUrl, shadowOf(image.get().webview).getLastLoadedUrl());
		assertNull(shadowOf(image.get().webview).getLastLoadData());
	}

	@Test
	public void downloadAndOpen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Save save = content("atlantic cod", 0).get();
		button(save).performClick();
		// State 1 marks a finished save; the file lands in the public Downloads folder under its
		// own name.
		idleUntil(() -> Save.saveFileState == 1);
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "cod.txt");
		assertArrayEquals(held("cod.txt"), Files.readAllBytes(file.toPath()));
		assertEquals("File saved at location: " + file.getPath(), message(save));
		assertEquals(text(R.string.openSavedFile), button(save).getText().toString());

		// The second press opens the saved file with ACTION_VIEW, its file URI and the text/plain
		// type.
		button(save).performClick();
		Intent view = shadowOf(save).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("text/plain", view.getType());

		// With checkActivities on, Robolectric refuses starts that no installed activity handles,
		// so the third press must show the no-app dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		button(save).performClick();
		awaitDialog(R.string.noApp);
	}

	@Test
	public void refreshPage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the pdf extension so that its type resolves to application/pdf.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		Save save = content("blue whale", 0).get();
		String link = "http://localhost:" + service.getAddress().getPort() + "/search/files/whale-report.pdf";
		assertEquals(link, DetailedResult.contentUrl);
		assertEquals("application/pdf", DetailedResult.mimeType);
		// The save path keeps the file name from the link.
		assertTrue(DetailedResult.filePath.endsWith("/whale-report.pdf"));

		button(save).performClick();
		idleUntil(() -> Save.saveFileState == 1);
		assertArrayEquals(held("whale-report.pdf"), Files.readAllBytes(new File(DetailedResult.filePath).toPath()));

		// A link relative to the page is read from the page's address
		content("humpback", 0);
		// The humpback result's content is the same file, reached through a relative link.
		assertEquals(link, DetailedResult.contentUrl);
	}

	@Test
	public void noStorageAndFailedDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Save save = content("report", 0).get();
		// With no storage mounted, the screen says it cannot save and hides the button.
		assertEquals(text(R.string.cannotSaveFile), message(save));
		assertEquals(View.GONE, button(save).getVisibility());

		// The service is gone before the button is pressed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		save = content("report", 0).get();
		service.stop(0);
		button(save).performClick();
		awaitDialog(R.string.downloadError);
		// Waits for the download task to end so that the checks below see its final state.
		idleUntil(() -> Save.downloadFileThread.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(message(save).startsWith("File saved"));
		// After the failure, the state stays 0 and the button still offers download.
		assertEquals(0, Save.saveFileState);
		assertEquals(text(R.string.download), button(save).getText().toString());
	}
}
