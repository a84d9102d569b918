package ui.pager;

/**
 * Notified with the new selection, a restore flag and two state codes.
 */
public interface ScrollListener {
    void onSelectionChanged(int itemId,boolean isSentence,int groupPosition, int position);
}
