package lists;

import com.fenvolia.common.entities.BaseEntity;

/**
 * Adds a list screen's own entries to an item's context menu.
 */
public interface MenuBuilder {
    void buildMenu(MenuWriter writer, BaseEntity item);
}
