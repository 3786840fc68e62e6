package lists;

import android.content.Context;

import com.fenvolia.common.entities.BaseEntity;

/**
 * What a context-menu entry of a list item does.
 */
public interface MenuAction {
    void onSelected(Context context, BaseEntity item);
}
