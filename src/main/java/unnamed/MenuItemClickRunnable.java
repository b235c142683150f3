package unnamed;

public final class MenuItemClickRunnable implements Runnable {
    public final SubMenuHoverListener owner;

    public final SubMenuHolder subMenuHolder;
    public final Candidate item;
    public final MenuPopupHelper callback;

    public MenuItemClickRunnable(SubMenuHoverListener taggedHolder, SubMenuHolder subMenuHolder, Candidate menuItemImpl, MenuPopupHelper menuPopupHelper) {
        this.owner = taggedHolder;
        this.subMenuHolder = subMenuHolder;
        this.item = menuItemImpl;
        this.callback = menuPopupHelper;
    }

    @Override
    public final void run() {
        // closingSubMenu is true only while close(false) runs.
        SubMenuHolder subMenuHolder = this.subMenuHolder;
        if (subMenuHolder != null) {
            final SubMenuHoverListener taggedHolder = this.owner;
            taggedHolder.value.closingSubMenu = true;
            subMenuHolder.menu.close(false);
            taggedHolder.value.closingSubMenu = false;
        }

        final Candidate menuItemImpl = this.item;
        // Only enabled items that have a sub menu are acted on, and they are passed flag 4.
        if (menuItemImpl.isEnabled() && menuItemImpl.hasSubMenu()) {
            this.callback.performItemAction(menuItemImpl, null, 4);
        }
    }
}
