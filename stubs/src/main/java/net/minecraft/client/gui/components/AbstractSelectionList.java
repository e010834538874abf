// Stand-in for Minecraft 1.21.1's AbstractSelectionList: a scrolling column of entries, itemHeight apart from the list's top.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Row i starts at getY() + i * itemHeight - scroll amount and at getRowLeft(); entries get
 * itemHeight - 4 as their height. Only rows that overlap the list's bounds are rendered.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public final List<E> children() {
        return this.children;
    }

    protected void clearEntries() {
        this.children.clear();
    }

    protected int addEntry(E entry) {
        this.children.add(entry);
        return this.children.size() - 1;
    }

    protected int getItemCount() {
        return this.children.size();
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return this.getX() + this.width / 2 - this.getRowWidth() / 2 + 2;
    }

    protected int getRowTop(int index) {
        // Minecraft adds a 4-pixel top margin and any header height to row tops, and its
        // getEntryAtPosition and getMaxScroll allow for them; in this stub row 0 starts right at
        // the list's top.
        return this.getY() - (int) this.scrollAmount + index * this.itemHeight;
    }

    protected int getScrollbarPosition() {
        return this.getX() + this.width / 2 + 124;
    }

    /** Nothing is ever selected in the stand-in (the project never selects an entry). */
    protected boolean isSelectedItem(int index) {
        return false;
    }

    protected void renderSelection(GuiGraphics guiGraphics, int top, int width, int height, int outerColor, int innerColor) {
        int left = this.getX() + (this.width - width) / 2;
        int right = this.getX() + (this.width + width) / 2;
        guiGraphics.fill(left, top - 2, right, top + height + 2, outerColor);
        guiGraphics.fill(left + 1, top - 1, right - 1, top + height + 1, innerColor);
    }

    public double getScrollAmount() {
        return this.scrollAmount;
    }

    public void setScrollAmount(double scroll) {
        this.scrollAmount = Math.max(0, Math.min(scroll, this.getMaxScroll()));
    }

    public int getMaxScroll() {
        return Math.max(0, this.children.size() * this.itemHeight - this.height);
    }

    protected final E getEntryAtPosition(double mouseX, double mouseY) {
        int center = this.getX() + this.width / 2;
        int left = center - this.getRowWidth() / 2;
        int right = center + this.getRowWidth() / 2;
        int relY = (int) Math.floor(mouseY - this.getY()) + (int) this.scrollAmount;
        int index = relY / this.itemHeight;
        return mouseX >= left && mouseX <= right && relY >= 0 && index < this.children.size() ? this.children.get(index) : null;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        E hovered = this.isMouseOver(mouseX, mouseY) ? this.getEntryAtPosition(mouseX, mouseY) : null;
        guiGraphics.enableScissor(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height);
        int rowLeft = this.getRowLeft();
        int rowWidth = this.getRowWidth();
        for (int i = 0; i < this.children.size(); i++) {
            int top = this.getRowTop(i);
            if (top + this.itemHeight > this.getY() && top < this.getY() + this.height) {
                E entry = this.children.get(i);
                if (this.isSelectedItem(i)) {
                    this.renderSelection(guiGraphics, top, rowWidth, this.itemHeight - 4, 0xFF808080, 0xFF000000);
                }
                entry.render(guiGraphics, i, top, rowLeft, rowWidth, this.itemHeight - 4, mouseX, mouseY, entry == hovered, partialTick);
            }
        }
        guiGraphics.disableScissor();
        if (this.getMaxScroll() > 0) {
            int barX = this.getScrollbarPosition();
            int barH = Math.max(32, this.height * this.height / (this.children.size() * this.itemHeight));
            int barY = this.getY() + (int) (this.scrollAmount * (this.height - barH) / this.getMaxScroll());
            // The scrollbar is one grey fill here, with none of Minecraft's scroller sprites.
            guiGraphics.fill(barX, barY, barX + 6, barY + barH, 0xFF808080);
        }
    }

    /** A left click over the list goes to the entry under the mouse; a click on no entry is still taken. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || !this.isMouseOver(mouseX, mouseY)) {
            return false;
        }
        E entry = this.getEntryAtPosition(mouseX, mouseY);
        // In this stub a click on no entry still returns true; Minecraft then returns true only
        // while dragging the scrollbar or on a header click, and on an entry click it also focuses
        // that entry.
        return entry == null || entry.mouseClicked(mouseX, mouseY, button);
    }

    /** Each wheel step moves by half a row. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        this.setScrollAmount(this.getScrollAmount() - scrollY * this.itemHeight / 2.0);
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public void setFocused(boolean focused) {
        }

        @Override
        public boolean isFocused() {
            // Always false in this stub; in Minecraft an entry is focused when it is its list's
            // focused child.
            return false;
        }
    }
}
