package menu

import android.view.MenuItem

/**
 * One item of a screen's options menu: its id, what choosing it does, and how it is set up each
 * time the menu is shown.
 */
class MenuOption(val menuItemId: Int, val onSelect: (MenuItem?) -> Unit, val onPrepare: (MenuItem?) -> Unit)
