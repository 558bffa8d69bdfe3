/*
 * Static factory that returns a new View built from a flags value, or a new ItemView, so callers
 * depend only on the IView and IItemView interfaces.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.view.ItemView;
import com.selsavia.arch.view.View;

public final class ViewFactory {
    public static IView createView(int flags) {
        return new View(flags);
    }

    public static IItemView createItemView() {
        return new ItemView();
    }
}
