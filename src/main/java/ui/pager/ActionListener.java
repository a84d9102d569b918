/*
 * Callback that receives a chosen ActionType together with a text.
 */
package ui.pager;

public interface ActionListener {
    void onActionSelected(ActionType actionType,String text);
}
