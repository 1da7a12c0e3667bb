import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders a vertically scrolling tile map into an off-screen image that is used as a ring buffer
 * of tile rows. setPosition fills the whole buffer from tileMap, which is indexed [column][row].
 * scrollStep then moves one pixel at a time and draws one new map row into the buffer each time a
 * tile boundary is crossed. Rows are taken from pendingRows downward, so the view moves toward map
 * row 0.
 */
public final class TileScroller
{
    Image buffer;
    int viewHeight, viewWidth;
    byte[] cacheBytes;
    private Graphics graphics;
    int subOffset, pixelOffset, scrollRow, counter, tileColumn;
    private int pendingRows;
    Image tiles;
    int bufferHeightPx, bufferWidthPx, tileSize, bufferCols, bufferRows, tileScale;
    InputStream dataStream;
    public short tileMap[][];

    private int startColumn, startRow;
    int offsetY = 0, bufferRow = 0;

    public TileScroller(int width, int height, int tileSize)
    {
        this.buffer = null;
        this.graphics = null;
        this.tiles = null;
        this.tileScale = 1;
        this.viewWidth = width;
        this.viewHeight = height;
        this.tileSize = tileSize;
        // The width rounds the view up to whole tiles and the height adds one spare row: a 176 x
        // 208 view with 16 px tiles gives 11 columns and 14 rows, 176 x 224 px.
        this.bufferWidthPx = (this.viewWidth - 1) / this.tileSize + 1;
        this.bufferWidthPx *= this.tileSize;
        this.bufferHeightPx = (this.viewHeight - 1) / this.tileSize + 2;
        this.bufferHeightPx *= this.tileSize;
        this.bufferCols = this.bufferWidthPx / this.tileSize;
        this.bufferRows = this.bufferHeightPx / this.tileSize;
        try
        {
            this.buffer = Image.createImage(this.bufferWidthPx, this.bufferHeightPx);
        }
        catch(Exception ex)
        {
            System.out.println("Scroller Constructor Exception: " + ex);
        }

        // If createImage failed, buffer is still null and this line throws.
        this.graphics = this.buffer.getGraphics();
        this.cacheBytes = new byte[15];
    }

    public final void scrollStep(int arg0)
    {
        int idx = 0;
        this.pixelOffset--;
        // Runs once per tile boundary crossed: map row pendingRows - 1 goes into buffer row
        // bufferRow, starting at column tileColumn modulo bufferCols and wrapping around.
        while(this.pixelOffset < 0)
        {
            this.pixelOffset += this.tileSize;
            if(this.pendingRows > 0)
            {
                int col = this.tileColumn % this.bufferCols;
                int row = this.bufferRow % this.bufferRows;
                for(idx = 0; idx < this.bufferCols; idx++)
                {
                    this.drawTile(col, row, this.tileMap[this.tileColumn + idx][this.pendingRows - 1]);
                    col++;
                    col %= this.bufferCols;
                }

                this.pendingRows--;
                this.bufferRow--;
                if(this.bufferRow < 0)
                {
                    this.bufferRow = this.bufferRows - 1;
                }
            }
            else
            {
                // With no map rows left, scrolling restarts at row scrollRow without redrawing the
                // buffer; only the counters are reset.
                this.pixelOffset = 0;
                System.out.println("restart scroller");
                this.setPosition(0, this.scrollRow * this.tileSize, false);
            }
        }
    }

    // Combines a low and a high byte into a little-endian short.
    static short combineBytes(byte low, byte high)
    {
        int tmp = low;
        // Treats low as unsigned so that its sign bit does not subtract: low 0xFF (-1) with high 1
        // gives 255 + 256 = 511.
        if(tmp < 0) tmp += 256;
        return (short)(tmp + (high << 8));
    }

    final void resetView(boolean refresh)
    {
        // Places the window viewHeight + tileSize pixels above map row scrollRow and redraws the
        // whole buffer from there.
        this.setPosition(0, this.scrollRow * this.tileSize - this.viewHeight - this.tileSize, true);
        // scrollStep fills the buffer row just above the view's top row next.
        this.bufferRow = (this.startRow - this.offsetY + this.bufferRows - 1) % this.bufferRows;
    }

    private void setPosition(int x, int y, boolean refresh)
    {
        // x is forced to 0, so subOffset, tileColumn and startColumn are always 0.
        x = 0;

        this.subOffset = x % this.tileSize;
        this.pixelOffset = y % this.tileSize;
        this.tileColumn = x / this.tileSize;
        // Splits y into a pixel remainder and a row count: y = 100 with 16 px tiles gives
        // pixelOffset 4 and pendingRows 6.
        this.pendingRows = y / this.tileSize;

        this.startColumn = x / this.tileSize;
        this.startRow = y / this.tileSize;

        int startTileColumn = this.startColumn % this.bufferCols;
        int startTileRow = this.startRow % this.bufferRows;

        if(!refresh) return;

        int bufferRowIdx;
        if((bufferRowIdx = startTileRow - this.offsetY) < 0)
        {
            bufferRowIdx = this.bufferRows + (startTileRow - this.offsetY);
        }
        else
        {
            bufferRowIdx = startTileRow - this.offsetY;
        }

        int startX = startTileColumn;
        // Redraws every buffer row from map rows pendingRows to pendingRows + bufferRows - 1, so
        // the map must extend that far.
        for(int rowIdx = 0; rowIdx < this.bufferRows; rowIdx++)
        {
            int bufferColIdx = startX;
            for(int colIdx = 0; colIdx < this.bufferCols; colIdx++)
            {
                this.drawTile(bufferColIdx, bufferRowIdx, this.tileMap[colIdx + this.tileColumn][rowIdx + this.pendingRows]);
                bufferColIdx++;
                bufferColIdx %= this.bufferCols;
            }

            bufferRowIdx++;
            bufferRowIdx %= this.bufferRows;
        }
    }

    private void drawTile(int column, int row, int id)
    {
        int startX = column * this.tileSize;
        int startY = row * this.tileSize;
        this.graphics.setClip(startX, startY, this.tileSize, this.tileSize);
        // The sheet holds tileScale tiles per row: id / tileScale picks the sheet row and id %
        // tileScale the column. The sheet is shifted so that this tile lands in the clipped cell.
        // With tileScale 1, id 3 is drawn with the sheet shifted up 3 tiles.
        int tileOffsetY = id / this.tileScale;
        id %= this.tileScale;
        int translateY = startY - tileOffsetY * this.tileSize;
        int translateX = startX - id * this.tileSize;
        graphics.drawImage(this.tiles, translateX, translateY, 0);
    }
}
