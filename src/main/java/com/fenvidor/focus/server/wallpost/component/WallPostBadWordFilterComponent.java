package com.fenvidor.focus.server.wallpost.component;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

/**
 * Finds words that are not allowed on the WOW wall. The words are those of bad-words.txt (one word
 * a line, # starts a comment), read once when the component is made. A text has a bad word when one
 * of its whole words, compared without case, is in the list.
 */
@Component
public class WallPostBadWordFilterComponent {

	public static final String BAD_WORDS_FILE = "bad-words.txt";

	/**
	 * Anything that is not a letter or a digit separates words.
	 */
	private static final Pattern WORD_SEPARATOR = Pattern.compile("[^\\p{L}\\p{N}]+");

	private final Set<String> badWords;

	public WallPostBadWordFilterComponent() {
		// Loaded in the constructor, so an unreadable file fails bean creation and the application
		// does not start.
		this.badWords = Collections.unmodifiableSet(load());
	}

	private static Set<String> load() {
		Set<String> words = new HashSet<>();
		try (InputStream in = new ClassPathResource(BAD_WORDS_FILE).getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String word = line.trim();
				// Only a line that starts with # is skipped. A # later in a line stays part of the
				// word.
				if (!word.isEmpty() && !word.startsWith("#")) {
					// Lower-cased with ROOT, as the checked text is, so matching does not depend
					// on the default locale.
					words.add(word.toLowerCase(Locale.ROOT));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + BAD_WORDS_FILE, e);
		}
		return words;
	}

	/**
	 * True when the text holds a word of the list as a whole word, in any case; false for null or
	 * empty text.
	 */
	public boolean isThereAnyBadWordInText(String text) {
		// Blank text is also false, not only null or empty.
		if (text == null || text.isBlank()) {
			return false;
		}
		// The text is split into single words, so an entry containing a separator never matches. A
		// leading separator yields one empty piece, which the list never holds.
		for (String word : WORD_SEPARATOR.split(text.toLowerCase(Locale.ROOT))) {
			if (badWords.contains(word)) {
				return true;
			}
		}
		return false;
	}

}
