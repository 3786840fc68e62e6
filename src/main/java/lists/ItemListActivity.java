/*
 * Builds a list screen entirely in code: an optional locked banner, a name filter, two buttons and
 * a ListView that fills the rest. Subclasses supply the data, adapter, item names and actions
 * through the abstract methods; the base class wires the filter to refresh and routes clicks and
 * context-menu choices to them. Rename and delete use fixed menu ids, while the subclass's extra
 * entries are recorded by a MenuWriter into menuActions each time a context menu opens and looked
 * up by id when one is chosen.
 */
package lists;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.common.Util;
import com.fenvolia.common.adapter.BaseListAdapter;
import com.fenvolia.common.entities.BaseEntity;

import java.util.HashMap;
import java.util.Map;

import app.dbhelper.AutoDbHelper;
import app.functional.ArgRunnable;
import dialogs.InputDialogs;

/**
 * A screen listing the items of a database, filtered by name: tapping an item hands it to the
 * subclass; its context menu renames or deletes it, plus the subclass's own entries; buttons start
 * monitoring and open the map. A locked version says so at the top.
 */
public abstract class ItemListActivity extends ListActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Rename and delete are checked before the subclass's entries, so subclass menu ids must avoid
     * 0 and 1 or their actions are never reached.
     */
    private static final int MENU_RENAME = 0;
    private static final int MENU_DELETE = 1;
    protected Context context;
    protected AutoDbHelper database;
    private EditText filter;
    private MenuBuilder menuBuilder;
    /**
     * Refilled on every context-menu build; a repeated id keeps only the last action written for
     * it.
     */
    private final Map<Integer, MenuAction> menuActions = new HashMap<>();

    protected abstract boolean isLicensed();

    protected abstract void onItemClicked(BaseEntity item);

    protected abstract void startReporting();

    protected abstract void renameItem(BaseEntity item, String newName);

    protected abstract boolean isRenameSupported();

    protected abstract MenuBuilder createMenuBuilder();

    protected abstract BaseListAdapter createAdapter();

    protected abstract AutoDbHelper getGeofenceDatabase();

    protected abstract void openMap();

    protected abstract void deleteItem(BaseEntity item);

    protected abstract String getItemName(BaseEntity item);

    protected abstract String getItemTypeName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The database and menu builder are fetched before any view is built, so createAdapter and
        // the context menu can use them.
        database = getGeofenceDatabase();
        menuBuilder = createMenuBuilder();
        // For example, an item type name of "Geofence" gives the title "Geofences".
        setTitle(getItemTypeName() + "s");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // hasLicense-style answer: true means locked
        if (isLicensed()) {
            TextView locked = new TextView(this);
            locked.setText("Locked version: Tasker conditions will never activate");
            layout.addView(locked);
        }
        filter = new EditText(this);
        filter.setHint("Filter by name");
        filter.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Every edit to the filter text replaces the adapter, so the list is rebuilt on
                // each keystroke.
                refresh();
            }
        });
        layout.addView(filter);
        layout.addView(button("Start Monitoring", v -> startReporting()));
        layout.addView(button("Map", v -> openMap()));
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        // Height 0 with weight 1 lets the list take all vertical space left below the banner,
        // filter and buttons.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The ListView carries android.R.id.list, which ListActivity requires to find its list
        // after setContentView.
        setContentView(layout);
        // Runs last, once the filter and list exist, so the first adapter is built against a
        // complete screen.
        refresh();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public String getFilterName() {
        return filter.getText().toString();
    }

    public void refresh() {
        // A fresh adapter from createAdapter on every call; nothing is updated in place.
        setListAdapter(createAdapter());
    }

    private BaseEntity getItem(int position) {
        return (BaseEntity) getListAdapter().getItem(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onItemClicked(getItem(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // false: the long click opens the context menu
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The context-menu info gives the position in the current adapter, which is used to fetch
        // the entity the menu is for.
        BaseEntity item = getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        menu.setHeaderTitle(getItemName(item));
        if (isRenameSupported()) menu.add(ContextMenu.NONE, MENU_RENAME, ContextMenu.NONE, "Rename");
        menu.add(ContextMenu.NONE, MENU_DELETE, ContextMenu.NONE, "Delete");
        // Cleared before the subclass adds its entries, so actions from a previously opened menu
        // cannot fire.
        menuActions.clear();
        menuBuilder.buildMenu(new MenuWriter(menu, menuActions), item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        final BaseEntity item = getItem(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
        // The item is looked up again from the chosen entry's position, not kept from menu
        // creation.
        switch (menuItem.getItemId()) {
            case MENU_RENAME:
                InputDialogs.showInput(this, "Rename " + getItemTypeName(), "New name", getItemName(item), new ArgRunnable<String>() {
                    @Override
                    public void run(String newName) {
                        // The entry is trimmed before the check and before renaming, so "  Home "
                        // is stored as "Home". When Util.isEmpty reports the trimmed text as
                        // empty, a toast is shown and nothing is renamed.
                        if (Util.isEmpty(newName == null ? null : newName.trim())) {
                            Util.showToast(context, "The name can't be empty");
                            return;
                        }
                        renameItem(item, newName.trim());
                        refresh();
                    }
                });
                return true;
            case MENU_DELETE:
                deleteItem(item);
                return true;
            default:
                MenuAction action = menuActions.get(menuItem.getItemId());
                // An id neither fixed nor recorded by the subclass goes to the default handling.
                if (action == null) return super.onContextItemSelected(menuItem);
                action.onSelected(this, item);
                return true;
        }
    }
}
