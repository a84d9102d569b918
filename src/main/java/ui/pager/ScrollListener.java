package ui.pager;

/**
 * Notified with the tapped item's id, whether it is a sentence, its group position (-1 for none)
 * and its position.
 */
public interface ScrollListener {
    void onSelectionChanged(int itemId,boolean isSentence,int groupPosition, int position);
}
