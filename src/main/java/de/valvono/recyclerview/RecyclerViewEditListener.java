package de.valvono.recyclerview;

import java.util.List;

/**
 * Lets the owner of a list's data follow moves and removals made by dragging or swiping.
 */
public interface RecyclerViewEditListener {

    /**
     * @return the list the adapter moves the item in
     */
    List<? extends Object> willMoveItemFromDatasource(int fromPosition, int toPosition);

    void willDismissItemFromDatasource(int position);

    void didMoveItemFromDatasource(int fromPosition, int toPosition);

    void didDismissItemFromDatasource(int position);
}
