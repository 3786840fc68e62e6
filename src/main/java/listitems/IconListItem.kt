package listitems

/**
 * A list entry with an id, a title and an icon drawn sizePx wide and high.
 */
class IconListItem(val id: String?, val title: String, val iconRes: Int, val sizePx: Int)
