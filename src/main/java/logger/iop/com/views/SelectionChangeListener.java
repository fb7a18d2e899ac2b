/*
 * Selection callbacks; the new size arrives as a byte, so it can be at most 127.
 */
package logger.iop.com.views;

public interface SelectionChangeListener {
	void selectionChanged(byte newSelectionSize);
	void maxSelection();
}
