// Stand-in for Minecraft 1.21.1's EditBox: a one-line text field; typing appends while focused, Backspace deletes.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** The cursor stays at the end of the value: typed text is appended and Backspace removes the last character. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int length) {
        this.maxLength = length;
        if (this.value.length() > length) {
            this.value = this.value.substring(0, length);
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!this.canConsumeInput()) {
            return false;
        }
        // The characters chat allows: no control characters, no DEL, no section sign.
        if (codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        if (this.value.length() < this.maxLength) {
            this.value = this.value + codePoint;
        }
        return true;
    }

    /** Backspace (259) deletes the last character. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!this.canConsumeInput()) {
            return false;
        }
        // Only Backspace is handled in this stub; Minecraft's field also handles Delete, arrows,
        // Home, End and Ctrl+A/C/V/X.
        if (keyCode == 259) {
            if (!this.value.isEmpty()) {
                this.value = this.value.substring(0, this.value.length() - 1);
            }
            return true;
        }
        return false;
    }

    private boolean canConsumeInput() {
        // Minecraft also requires the field to be editable; this stub has no such flag.
        return this.visible && this.isFocused();
    }

    /** Draws the value, or the hint while the value is empty. */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int textX = this.getX() + 4;
        int textY = this.getY() + (this.height - 8) / 2;
        // Only text is drawn here, with no background, border, cursor or selection highlight as in
        // Minecraft.
        if (this.value.isEmpty() && this.hint != null) {
            guiGraphics.drawString(this.font, this.hint, textX, textY, 0x707070, true);
        } else {
            guiGraphics.drawString(this.font, this.value, textX, textY, 0xE0E0E0, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
    }
}
