/*
 * Five actions. all() returns them as a new array in declaration order.
 */
package ui.pager;

public enum ActionType {
    US,UK,LayoutRecord,Play,Record;

    public static ActionType[] all() {
        return new ActionType[]{US, UK, LayoutRecord, Play, Record};
    }
}
