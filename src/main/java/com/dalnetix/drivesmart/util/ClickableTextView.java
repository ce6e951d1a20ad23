package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalnetix.drivesmart.model.Friend;
import com.dalnetix.drivesmart.view.fragment.CommunityFragment;

import java.util.List;

/**
 * TextView whose text holds clickable words: a friend's name opens that friend, the "others" word
 * opens the list of the other people.
 */
public class ClickableTextView extends TextView {

	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the text and makes every place where one of the words is found in it clickable.
	 */
	public void setTextWithClickableWords(String text, List<ClickableWord> words) {
		// A null text is shown as empty, and a null word list leaves the text without links.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		if (words != null) {
			for (final ClickableWord word : words) {
				// An empty word would match at every index and never advance the search, so it is
				// skipped.
				if (word.word == null || word.word.length() == 0) {
					continue;
				}
				// Every occurrence is linked. For example, "Ann" in "Ann and Anna" gives spans 0-3
				// and 8-11.
				int start = spannable.toString().indexOf(word.word);
				while (start >= 0) {
					int end = start + word.word.length();
					spannable.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							word.onClick();
						}
					}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Searching on from end, not start+1, keeps matches of the same word from
					// overlapping.
					start = spannable.toString().indexOf(word.word, end);
				}
			}
		}
		setText(spannable);
		// Without LinkMovementMethod the ClickableSpans receive no clicks.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * A word of the text and what a click on it does.
	 */
	public static class ClickableWord {

		private final String word;
		private final Friend friend;
		private final CommunityFragment.OnNameSpannableSelected listener;

		public ClickableWord(Friend friend, CommunityFragment.OnNameSpannableSelected listener) {
			// friend must not be null. Its full name is the word to look for.
			this.word = friend.getFullName();
			this.friend = friend;
			this.listener = listener;
		}

		public ClickableWord(String word, CommunityFragment.OnNameSpannableSelected listener) {
			this.word = word;
			this.friend = null;
			this.listener = listener;
		}

		private void onClick() {
			// With a null listener the word is still styled as a link but does nothing.
			if (listener == null) {
				return;
			}
			if (friend != null) {
				listener.onNameSpannableSelected(friend.getUserId());
			} else {
				listener.onOtherPeopleSpannableSelected();
			}
		}
	}
}
