package lists;

import android.view.Menu;

import java.util.Map;

/**
 * Writes entries into a context menu and remembers the action of each by its id.
 */
public class MenuWriter {
    private final Menu menu;
    private final Map<Integer, MenuAction> actions;

    MenuWriter(Menu menu, Map<Integer, MenuAction> actions) {
        this.menu = menu;
        this.actions = actions;
    }

    public void addAction(int id, String title, MenuAction action) {
        menu.add(Menu.NONE, id, Menu.NONE, title);
        actions.put(id, action);
    }
}
