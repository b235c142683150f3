/*
 * Deferred menu action that first closes any given submenu, then performs the item's action only
 * if the item is enabled and has a submenu.
 */
package unnamed;

public final class MenuItemClickRunnable implements Runnable {
    public final SubMenuHoverListener hoverListener;

    public final SubMenuHolder subMenuHolder;
    public final Candidate item;
    public final MenuPopupHelper callback;

    public MenuItemClickRunnable(SubMenuHoverListener hoverListener, SubMenuHolder subMenuHolder, Candidate item, MenuPopupHelper menuPopupHelper) {
        this.hoverListener = hoverListener;
        this.subMenuHolder = subMenuHolder;
        this.item = item;
        this.callback = menuPopupHelper;
    }

    @Override
    public final void run() {
        SubMenuHolder subMenuHolder = this.subMenuHolder;
        if (subMenuHolder != null) {
            final SubMenuHoverListener hoverListener = this.hoverListener;
            // closingSubMenu on hoverListener.value is held true only while close(false) runs and
            // is reset right after it.
            hoverListener.value.closingSubMenu = true;
            subMenuHolder.menu.close(false);
            hoverListener.value.closingSubMenu = false;
        }

        final Candidate item = this.item;
        // Both checks must pass; a disabled item or one without a submenu makes run do nothing
        // beyond the close.
        if (item.isEnabled() && item.hasSubMenu()) {
            this.callback.performItemAction(item, null, 4);
        }
    }
}
