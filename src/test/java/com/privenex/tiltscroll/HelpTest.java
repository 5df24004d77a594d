/*
 * Drives Help inside MainActivity under Robolectric. The first test opens Help from the menu and
 * taps the second article. It checks the list, the article and its text, then scrolls, taps go-up
 * and steps frames until the article is back at the top. A back press returns to the list without
 * finishing the activity. The second test leaves an activity with that article scrolled to 40 and
 * builds a new one. The new activity reopens the same article at 40, and another article opens at
 * 0. Each tap is followed by a main-looper idle so that posted work runs before the checks.
 */
package com.privenex.tiltscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Help's article list, an article, go-up and back; the open article comes back on return. */
@RunWith(FreshAppRunner.class)
@Config(qualifiers = "w320dp-h240dp") // a short screen, so an article scrolls
public class HelpTest {

	/** No article saved yet; the user's fingers keep the window in touch mode, as on a phone. */
	@Before
	public void setUp() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void opensAnArticleGoesUpAndBackToTheList() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Idle so any work the menu click posts to the main looper has run before the views are
		// looked up.
		shadowOf(activity).clickMenuItem(R.id.action_help);
		idle();
		ListView list = (ListView) activity.findViewById(R.id.lvHelpList);
		ScrollView article = (ScrollView) activity.findViewById(R.id.svArticleContainer);
		assertTrue(list.isShown());

		// Row 1 is the second article, which the asserts below expect to be the how-to-activate
		// one.
		openArticle(list, 1);
		assertFalse(list.isShown());
		assertTrue(article.isShown());
		assertEquals(activity.getString(R.string.helpTitleHowToActivate), text(activity, R.id.tvArticleTitle));
		assertEquals(activity.getString(R.string.helpContentHowToActivate), text(activity, R.id.rtvArticleContent));
		assertFalse(activity.findViewById(R.id.pbWaitSpinner).isShown());

		// The short screen set in the Config lets the article scroll down 40 pixels, so go-up has
		// a distance to cover.
		article.scrollTo(0, 40);
		ServiceHost.tap(activity.findViewById(R.id.ivGoUpAction));
		idle();
		// Go-up scrolls smoothly, so the scroll position reaches 0 only after the frames have
		// stepped the scroll.
		frames(article);
		assertEquals(0, article.getScrollY());

		// Back is handled on the key-up of a full press, so both events are sent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(list.isShown());
		assertFalse(article.isShown());
		// Help takes the back press itself, so the activity stays open.
		assertFalse(activity.isFinishing());
	}

	/** The article open when the user left comes back at its place; an article opened later starts at the top. */
	@Test
	public void restoresTheSavedArticleOnlyForThatArticle() {
		Intent help = new Intent().putExtra(MainActivity.KEY_CURRENT_TAB, MainActivity.TAB_TAG_HELP);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, help).setup().visible();
		openArticle((ListView) first.get().findViewById(R.id.lvHelpList), 1);
		((ScrollView) first.get().findViewById(R.id.svArticleContainer)).scrollTo(0, 40);
		// The next activity gets no saved-instance bundle from this one, so the article and the 40
		// restored below come from state kept outside it.
		first.pause().stop().destroy();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, help).setup().visible().get();
		idle();
		ScrollView article = (ScrollView) activity.findViewById(R.id.svArticleContainer);
		assertTrue(article.isShown());
		assertEquals(activity.getString(R.string.helpTitleHowToActivate), text(activity, R.id.tvArticleTitle));
		assertEquals(40, article.getScrollY());

		ServiceHost.tap(activity.findViewById(R.id.ivHelpListAction));
		idle();
		// Row 0 is the intro article, which should open at the top, not at the saved 40.
		openArticle((ListView) activity.findViewById(R.id.lvHelpList), 0);
		assertEquals(activity.getString(R.string.helpTitleIntro), text(activity, R.id.tvArticleTitle));
		assertEquals(0, article.getScrollY());
	}

	/**
	 * Idle first so the list has laid out its rows, since getChildAt is null for a row not yet
	 * created.
	 */
	private static void openArticle(ListView list, int position) {
		idle();
		ServiceHost.tap(list.getChildAt(position).findViewById(R.id.btnHelpTitle));
		idle();
	}

	/** The display's frames over half a second: each frame lets the view step its smooth scroll. */
	private static void frames(ScrollView view) {
		// 30 frames of 16 ms each come to 480 ms, close to one 60 Hz frame per step.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// computeScroll advances a ScrollView's smooth scroll, so it is called once per frame.
			view.computeScroll();
		}
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		// Runs the tasks already due on the main looper without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
