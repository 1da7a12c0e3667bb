import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Loads game text from resources. loadStrings fills the static strings table from a little-endian
 * UTF-16 file, one entry per line. splitKeyValues fills the canvas's keyValues table from an
 * XOR-encoded, pipe-separated resource. wrapText breaks a string into lines that fit a pixel
 * width, and replaceFirst substitutes a single placeholder.
 */
public final class TextResources
{
    private GameCanvas game;

    private static String[] resourcePaths = { "/strings_en.txt", "" };

    private static byte stringCount = 45;

    /**
     * Has one slot more than stringCount, and loadStrings sets that last slot to the empty string.
     */
    static String[] strings = new String[stringCount + 1];

    public TextResources(GameCanvas game)
    {
        this.game = game;
    }

    public static void loadStrings()
    {
        strings[stringCount] = "";
        InputStream reader = null;
        try
        {
            // Calling getClass on a string literal gives String's class, whose getResourceAsStream
            // resolves this absolute path among the application's resources.
            reader = resourcePaths[0].getClass().getResourceAsStream(resourcePaths[0]);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            System.out.println("Can get string_pool");
        }

        // Exactly stringCount lines are read; a file with fewer lines gives empty strings for the
        // rest, because readLine returns at once at the end of the stream.
        for(byte idx = 0; idx < stringCount; idx++)
        {
            strings[idx] = readLine(reader);
        }

        try
        {
            reader.close();
        }
        catch(Exception ex)
        {
        }
    }

    // Reads one line of little-endian UTF-16 text, handling \n and \" escapes.
    private static String readLine(InputStream reader)
    {
        String str = "";
        char ch = '\n';
        // Any CR and LF characters are skipped first, so CRLF pairs and blank lines never produce
        // entries.
        while(ch == '\n' || ch == '\r')
        {
            try
            {
                // The low byte comes first, then the high byte: bytes 0x41 0x00 give 'A'.
                ch = (char)(reader.read() + (reader.read() << 8));
            }
            catch(Exception ex)
            {
            }
        }

        // At the end of the stream both reads give -1, which makes the character 0xFEFF.
        while(ch != '\n' && ch != '\r' && ch != (char)0xFEFF)
        {
            if(ch != '\\')
            {
                str += ch;
                try
                {
                    ch = (char)(reader.read() + (reader.read() << 8));
                }
                catch(Exception ex)
                {
                }
            }

            // Tested after the append, so a backslash that was just read is handled in the same
            // pass. The escape consumes the backslash and the next character: \n becomes a
            // newline, \" becomes a quote, and any other escaped character is dropped.
            if(ch == '\\')
            {
                try
                {
                    ch = (char)(reader.read() + (reader.read() << 8));
                }
                catch(Exception ex)
                {
                }
                if(ch == 'n')
                {
                    str += '\n';
                }
                else if(ch == '"')
                {
                    str += '"';
                }

                try
                {
                    ch = (char)(reader.read() + (reader.read() << 8));
                }
                catch(Exception ex)
                {
                }
            }
        }
        return str;
    }

    /**
     * Greedy wrap: characters are added while the line stays within width - 20 pixels, and the
     * character that overflows starts the next line. Each '\n' ends a line and is dropped. An
     * empty string gives one empty line, and a trailing '\n' adds no empty line after it.
     */
    public static String[] wrapText(String str, int width, Font font)
    {
        Vector vector = new Vector();
        int widthOfLine = 0, index = 0, len = str.length(), breakIndex = 0;
        do
        {
            widthOfLine = 0;
            boolean forceBreak = false;
            index = breakIndex;
            for(; breakIndex < len; breakIndex++)
            {
                if(str.charAt(breakIndex) == '\n')
                {
                    breakIndex++;
                    forceBreak = true;
                    break;
                }

                widthOfLine += font.charWidth(str.charAt(breakIndex));
                if(widthOfLine > (width - 20))
                {
                    break;
                }
            }

            // After a forced break, breakIndex already points past the newline, so ending at
            // breakIndex - 1 leaves the newline out.
            vector.addElement(forceBreak ? str.substring(index, breakIndex - 1) : str.substring(index, breakIndex));

        }
        while(breakIndex < len);

        String arr[] = new String[vector.size()];
        vector.copyInto(arr);
        return arr;
    }

    /**
     * Each entry is split at its first '#' into key and value; the loop stops at the first entry
     * without '#', leaving that row and every later row null.
     */
    public final void splitKeyValues()
    {
        String entries[] = readResourceList(GameConfig.sdImagePath);
        game.keyValues = new String[entries.length][2];
        System.out.println("strJF = " + entries.length);
        byte separator;
        for(byte i = 0; i < entries.length; i++)
        {
            if((separator = (byte)entries[i].indexOf("#")) != -1)
            {
                game.keyValues[i][0] = entries[i].substring(0, separator);
                game.keyValues[i][1] = entries[i].substring(separator + 1);
            }
            else
            {
                break;
            }
        }
    }

    private static String[] readResourceList(String resName)
    {
        String resFile = null;
        try
        {
            InputStream inStream;
            inStream = "".getClass().getResourceAsStream(resName);
            // The resource is read twice: once byte by byte to learn its size, then again into a
            // buffer of exactly that size.
            int fileSize = 0;
            while(inStream.read() != -1)
            {
                fileSize++;
            }

            inStream.close();
            byte[] buffer = new byte[fileSize];
            (inStream = "".getClass().getResourceAsStream(resName)).read(buffer);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The first byte is the XOR key for the rest of the data.
            int key = bais.read();
            int value = bais.read();
            // Every byte after the key, including '|', is written as value ^ key.
            do
            {
                if(value == '|') baos.write(value ^ key);
                else baos.write((value & 0xFFF) ^ key);
            }
            while((value = bais.read()) != -1);

            byte[] data = baos.toByteArray();
            bais.close();
            baos.close();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(in);
            // The decoded bytes form one writeUTF record, a two-byte length followed by modified
            // UTF-8 text, and that record becomes the whole resource string.
            resFile = dis.readUTF();
            dis.close();
            in.close();
        }
        catch(Exception ex)
        {
        }

        String delimiter = "|";
        String[] list = null;
        int startIndex = 0, index = 0;
        Vector v = new Vector();
        // If reading or decoding threw, resFile is still null and this call throws a
        // NullPointerException out of the method.
        int len = resFile.length();

        // Splits on '|' and keeps empty pieces: "a|b|c" gives a, b and c, and dropping the first
        // piece leaves b and c. A trailing '|' ends the loop without adding an empty last piece.
        for(; index < len; startIndex = index)
        {
            if((index = resFile.indexOf(delimiter, index)) == -1)
            {
                v.addElement(resFile.substring(startIndex, resFile.length()));
                break;
            }

            v.addElement(resFile.substring(startIndex, index));
            index++;
        }
        // The first entry is skipped.
        list = new String[v.size() - 1];
        for(index = 1; index < v.size(); index++)
        {
            list[index - 1] = (String)v.elementAt(index);
        }

        v.removeAllElements();

        return list;
    }

    /**
     * Replaces only the first occurrence. Otherwise str is returned unchanged.
     */
    public static String replaceFirst(String str, String replace, String with)
    {
        int index;
        if((index = str.indexOf(replace)) >= 0)
        {
            // For example, replaceFirst("x%y%", "%", "1") returns "x1y%".
            return str.substring(0, index) + with + str.substring(index + replace.length());
        }
        return str;
    }
}
