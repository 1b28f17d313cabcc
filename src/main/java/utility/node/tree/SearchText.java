/*
 * Checks whether a text satisfies a search query by substring matching. Space-separated words are
 * OR-ed by default. A word preceded by + is AND-ed, and one preceded by - is AND-NOT-ed, into a
 * running result evaluated left to right with no precedence. Parentheses recurse: the inner call
 * stops at its closing bracket, and the outer call skips over the same span.
 */
package utility.node.tree;

public class SearchText {
    public static void main(String[] args) {
        SearchText st = new SearchText();
        // With "-FF", the text lacks "FF", so contains is false and ret starts as true; true &&
        // true prints true.
        boolean result = st.expr("山田 松本 きよし アメリカ 行きたくない 車 ドラクエ", "-FF", 0);
        System.out.println(result);
    }

    /**
     * index is where scanning starts; recursive calls pass the position just after an opening
     * bracket. A null text fails.
     */
    public boolean expr(String user, String query, int index) {
        if (user == null) {
            return false;
        }
        // ret stays null until the first term, which seeds it with that term's value (negated for
        // -), so the following combine leaves it unchanged.
        Boolean ret = null;
        String word = "";
        // oper holds the pending '+' or '-' for the next word or group, and is cleared once used.
        int oper = 0;

        // cur counts bracket depth still to skip after a recursive call evaluated a group.
        int cur = 0;
        if (query != null) {
            for (int i = index; i < query.length(); i++) {
                // The skip ends on the ')' that brings cur back to 0, and that bracket is consumed
                // here.
                if (cur > 0) {
                    // 評価済みの括弧内を読み飛ばす
                    char skip = query.charAt(i);
                    if (skip == '(') {
                        cur++;
                    } else if (skip == ')') {
                        cur--;
                    }
                    continue;
                }

                char c = query.charAt(i);
                // An operator sets oper without ending the word, so it takes effect at the next
                // flush.
                if (c == '+') {
                    oper = '+';
                    continue;
                } else if (c == '-') {
                    oper = '-';
                    continue;
                } else if (c == '(') {
                    // The recursive call evaluates the group up to its matching ')', and its
                    // result combines like a single word.
                    Boolean b = expr(user, query, i + 1);

                    if (oper == '+') {
                        if (ret == null) {
                            ret = b;
                        }
                        ret = ret && b;
                        oper = 0;
                    } else if (oper == '-') {
                        if (ret == null) {
                            ret = !b;
                        }
                        ret = ret && !b;
                        oper = 0;
                    } else {
                        if (ret == null) {
                            ret = b;
                        }
                        ret = ret || b;
                    }

                    // Mark one open bracket so the loop skips the group's characters already
                    // evaluated.
                    cur++;
                    continue;
                } else if (c == ')') {
                    // At depth 0, this ')' closes the group this call began for. Flush the last
                    // word and return, true if the group held no terms.
                    if (cur == 0) {
                        boolean b = false;
                        if (!word.isEmpty()) {
                            b = user.contains(word);
                            if (oper == '+') {
                                if (ret == null) {
                                    ret = b;
                                }
                                ret = ret && b;
                                oper = 0;
                            } else if (oper == '-') {
                                if (ret == null) {
                                    ret = !b;
                                }
                                ret = ret && !b;
                                oper = 0;
                            } else {
                                if (ret == null) {
                                    ret = b;
                                }
                                ret = ret || b;
                            }
                        }
                        if (ret == null) {
                            ret = true;
                        }
                        return ret;
                    }

                    cur--;
                    continue;
                } else if (c == ' ') {
                    // A space ends a word, which is tested with contains and folded in. For
                    // example, with text "A C" and query "A +B": A gives ret true, then +B gives
                    // true && false = false.
                    if (!word.isEmpty()) {
                        boolean b = user.contains(word);
                        if (oper == '+') {
                            if (ret == null) {
                                ret = b;
                            }
                            ret = ret && b;
                            oper = 0;
                        } else if (oper == '-') {
                            if (ret == null) {
                                ret = !b;
                            }
                            ret = ret && !b;
                            oper = 0;
                        } else {
                            if (ret == null) {
                                ret = b;
                            }
                            ret = ret || b;
                        }
                    }
                    word = "";
                    continue;
                } else {
                    word += c;
                }
            }
        }

        // Flush the word still pending when the query ends.
        boolean b = false;
        if (!word.isEmpty()) {
            b = user.contains(word);
            if (oper == '+') {
                if (ret == null) {
                    ret = b;
                }
                ret = ret && b;
                oper = 0;
            } else if (oper == '-') {
                if (ret == null) {
                    ret = !b;
                }
                ret = ret && !b;
                oper = 0;
            } else {
                if (ret == null) {
                    ret = b;
                }
                ret = ret || b;
            }
        }

        // A null query, or one with no words, matches everything.
        if (ret == null) {
            ret = true;
        }
        return ret;
    }

}
