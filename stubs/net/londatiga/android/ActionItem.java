/*
 * Stand-in for the ActionItem of Lorensius Londa's QuickAction (a source drop-in with no published
 * artifact): one entry of an action menu, an id and the string resource of its title.
 */
package net.londatiga.android;

public class ActionItem {
    private final int actionId;
    private final int title;

    public ActionItem(int actionId, int title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public int getTitle() {
        return title;
    }
}
