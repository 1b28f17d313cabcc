/*
 * Checks SearchText.expr on a fixed tag string: space joins terms with OR, a plus sign requires a
 * term, a minus sign excludes one, and parentheses group terms.
 */
package utility.node.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SearchTextTest {

	private static final String TAGS = "山田 松本 アメリカ 車";

	@Test
	void spaceIsOrPlusIsAndMinusIsAndNotAndParenthesesGroup() {
		SearchText st = new SearchText();
		assertTrue(st.expr(TAGS, "佐藤 松本", 0));
		assertFalse(st.expr(TAGS, "佐藤 鈴木", 0));
		assertFalse(st.expr(TAGS, "山田 +佐藤", 0));
		// A lone exclusion is true when FF is not among the tags.
		assertTrue(st.expr(TAGS, "-FF", 0));
		assertFalse(st.expr(TAGS, "山田 -車", 0));
		// The group matches through the last tag, and FF is absent, so both parts hold.
		assertTrue(st.expr(TAGS, "+(佐藤 車) -FF", 0));
		assertFalse(st.expr(TAGS, "山田 -(佐藤 車)", 0));
	}
}
