// Stand-in for Minecraft 1.21.1's Screen: widgets, focus and input routing of a screen, plus console helpers.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * The real Screen gets its event routing from AbstractContainerEventHandler; the stand-in holds it
 * here: clicks and scrolling go to the child under the mouse, keys and typing to the focused child.
 */
public abstract class Screen implements Renderable {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return this.title;
    }

    /** Called by Minecraft.setScreen: takes the size and font, drops the old widgets and runs init(). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.clearWidgets();
        this.setFocused(null);
        this.init();
    }

    protected void init() {
    }

    public void tick() {
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        this.minecraft.setScreen(null);
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        this.renderables.add(widget);
        this.children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        this.renderables.clear();
        this.children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return this.children;
    }

    protected void setInitialFocus(GuiEventListener listener) {
        this.setFocused(listener);
    }

    public GuiEventListener getFocused() {
        return this.focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (this.focused != null) {
            this.focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        this.focused = listener;
    }

    public static boolean hasShiftDown() {
        // Always false in this stub; Minecraft checks whether either Shift key is held in the game
        // window.
        return false;
    }

    /** Renders the background, each widget, then the tooltip of the widget under the mouse. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        Tooltip tooltip = null;
        for (Renderable renderable : this.renderables) {
            renderable.render(guiGraphics, mouseX, mouseY, partialTick);
            if (renderable instanceof AbstractWidget widget && widget.visible && widget.isHovered() && widget.getTooltip() != null) {
                tooltip = widget.getTooltip();
            }
        }
        if (tooltip != null) {
            guiGraphics.renderTooltip(this.font, tooltip.message(), mouseX, mouseY);
        }
    }

    /** The panorama or the blurred world in the real game; nothing is recorded here. */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /** The first child that takes the click gets the focus. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : this.children) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                this.setFocused(child);
                if (button == 0) {
                    this.dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && this.dragging) {
            this.dragging = false;
            if (this.focused != null) {
                return this.focused.mouseReleased(mouseX, mouseY, button);
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : this.children) {
            if (child.isMouseOver(mouseX, mouseY)) {
                return child.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            }
        }
        return false;
    }

    /** Escape (256) closes the screen when shouldCloseOnEsc(); other keys go to the focused child. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && this.shouldCloseOnEsc()) {
            this.onClose();
            return true;
        }
        // In this stub Tab and arrow keys go only to the focused child; Minecraft's screen uses
        // them to move focus between widgets when the child does not take them.
        return this.focused != null && this.focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return this.focused != null && this.focused.charTyped(codePoint, modifiers);
    }

    /**
     * Stand-in only, for the console game's {@code screen}: one line per widget, e.g.
     * {@code Button "Home" at 20,40 100x20}, followed by flags such as {@code [inactive]},
     * {@code [hidden]} and {@code [focused]}.
     */
    public List<String> describeWidgets() {
        List<String> lines = new ArrayList<>();
        for (GuiEventListener child : this.children) {
            if (!(child instanceof AbstractWidget widget)) {
                continue;
            }
            StringBuilder line = new StringBuilder(widget.getClass().getSimpleName());
            String message = widget.getMessage() == null ? "" : widget.getMessage().getString();
            String tooltip = tooltipText(widget);
            String label = message.isEmpty() ? tooltip : message;
            if (!label.isEmpty()) {
                line.append(" \"").append(label).append('"');
            }
            if (!message.isEmpty() && !tooltip.isEmpty()) {
                line.append(" tooltip \"").append(tooltip).append('"');
            }
            line.append(" at ").append(widget.getX()).append(',').append(widget.getY())
                    .append(' ').append(widget.getWidth()).append('x').append(widget.getHeight());
            if (widget instanceof EditBox box) {
                line.append(" value \"").append(box.getValue()).append('"');
            }
            if (widget instanceof AbstractSelectionList<?> list) {
                line.append(" rows ").append(list.children().size())
                        .append(" scroll ").append((int) list.getScrollAmount()).append('/').append(list.getMaxScroll());
            }
            if (!widget.active) {
                line.append(" [inactive]");
            }
            if (!widget.visible) {
                line.append(" [hidden]");
            }
            if (widget == this.focused) {
                line.append(" [focused]");
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Stand-in only, for the console game's {@code press TEXT}: clicks, through mouseClicked and
     * mouseReleased, the centre of the first visible widget whose message or tooltip equals the
     * text (ignoring case), else of the first whose message or tooltip contains it. Returns false
     * when no visible widget matches.
     */
    public boolean pressWidget(String text) {
        String wanted = text.toLowerCase(Locale.ROOT);
        AbstractWidget target = null;
        for (int pass = 0; pass < 2 && target == null; pass++) {
            for (GuiEventListener child : this.children) {
                if (child instanceof AbstractWidget widget && widget.visible) {
                    String message = widget.getMessage() == null ? "" : widget.getMessage().getString().toLowerCase(Locale.ROOT);
                    String tooltip = tooltipText(widget).toLowerCase(Locale.ROOT);
                    boolean matches = pass == 0
                            ? message.equals(wanted) || tooltip.equals(wanted)
                            : message.contains(wanted) || tooltip.contains(wanted);
                    if (matches) {
                        target = widget;
                        break;
                    }
                }
            }
        }
        if (target == null) {
            return false;
        }
        double x = target.getX() + target.getWidth() / 2.0;
        double y = target.getY() + target.getHeight() / 2.0;
        this.mouseClicked(x, y, 0);
        // A click that opened another screen has nothing left to release here.
        if (this.minecraft == null || this.minecraft.screen == this) {
            this.mouseReleased(x, y, 0);
        }
        return true;
    }

    private static String tooltipText(AbstractWidget widget) {
        Tooltip tooltip = widget.getTooltip();
        return tooltip == null || tooltip.message() == null ? "" : tooltip.message().getString();
    }
}
