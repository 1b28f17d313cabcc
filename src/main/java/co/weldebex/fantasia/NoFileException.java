/*
 * Checked exception with no state, thrown when the chosen workspace directory does not exist.
 */
package co.weldebex.fantasia;

@SuppressWarnings("serial")
class NoFileException extends Exception {
}
