import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a boxed, horizontally centered list of text items with two labels below it, and returns
 * each item's y position; the item at index selected is drawn in the highlight color.
 */
public final class Menu
{
    private String items[];
    private String leftLabel, rightLabel;
    int selected = 0;
    private int borderColor = 0xFF00FF;
    private int outerLineColor = 0x2B3480;
    private int highlightColor = 0xFF0000;
    private int itemColor = 0xC0C0C0;
    private int labelColor = 0xFF0000;
    private int marginX = 10;
    private int marginY = 10;
    private int spacing = 5;

    Menu(String items[], String leftLabel, String rightLabel)
    {
        this.items = items;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    public final int[] drawMenu(Graphics g, int x, int y, int width)
    {
        Font font = g.getFont();
        int lineHeight = font.getHeight();
        // Items, a two-spacing gap, the label line and both margins; with 3 items, a 12 px font,
        // spacing 5 and marginY 10 this is 3*17 - 5 + 10 + 12 + 20 = 88.
        int menuHeight = items.length * (lineHeight + spacing) - spacing + (spacing << 1) + lineHeight +
                  (marginY << 1);
        // One slot per item, plus a final slot holding the y just below the last item.
        int itemYPos[] = new int[items.length + 1];

        if(y == 0)
        {
            // A y of 0 asks for automatic placement, 40% of the way down the space left over above
            // and below the menu.
            y = (g.getClipHeight() - menuHeight) * 40 / 100;
        }

        g.setColor(0);
        g.fillRect(x, y, width, menuHeight);
        g.setColor(outerLineColor);
        g.drawLine(x, y - 1, x + width, y - 1);
        g.drawLine(x + 1 + width, y, x + width + 1, y + menuHeight);
        g.drawLine(x - 1, y, x - 1, y + menuHeight);
        g.drawLine(x, y + menuHeight + 1, x + width, y + menuHeight + 1);
        int offsetY = marginY;
        for(int i = 0; i < items.length; i++)
        {
            g.setColor(i == selected ? highlightColor : itemColor);
            // Binary minus binds tighter than the shift, so this is x plus half the unused width,
            // which centers the item.
            g.drawString(items[i], x + (width - font.stringWidth(items[i]) >> 1), y + offsetY, 0);
            itemYPos[i] = y + offsetY;
            offsetY += lineHeight + spacing;
        }

        itemYPos[items.length] = y + offsetY;
        offsetY += spacing << 1;
        g.setColor(labelColor);
        g.drawString(leftLabel, x + marginX, y + offsetY, 0);
        // The left label is left-aligned and the right label right-aligned, both inset by marginX.
        g.drawString(rightLabel, x + width - font.stringWidth(rightLabel) - marginX, y + offsetY, 0);
        g.setColor(borderColor);
        g.drawRect(x, y, width, menuHeight);
        return itemYPos;
    }

    public final int getSelected()
    {
        return selected;
    }
}
