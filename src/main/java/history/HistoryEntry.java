/*
 * Lets the recorder stamp and store samples of any kind through one type.
 */
package history;

/**
 * One recorded history sample: its store id, when it was taken, and the value the history chart
 * plots for it.
 */
public interface HistoryEntry {
    long getId();

    long getTimeStamp();

    void setTimeStamp(long timeStamp);

    long getValue();
}
