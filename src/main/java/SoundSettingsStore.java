import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Persists a list of strings in the record store named SOUND, one writeUTF-encoded string per
 * record. The constructor opens or creates the store and seeds twelve records when it is empty;
 * readAllRecords decodes them back by record id, and updateRecord overwrites one in place. Every
 * exception is caught and ignored, so if the store cannot be opened, later reads return an array
 * of nulls.
 */
public final class SoundSettingsStore
{
    private RecordStore store = null;
    private RecordEnumeration records = null;

    public SoundSettingsStore()
    {
        try
        {
            this.store = RecordStore.openRecordStore("SOUND", true);
            this.records = this.store.enumerateRecords(null, null, true);
            // Seeding happens only for an empty store; in a new store these become record ids 1 to
            // 12, the last holding the current GameConfig.mode.
            if(!this.records.hasNextElement())
            {
                this.addRecord("0");
                this.addRecord("1");
                this.addRecord("2");
                this.addRecord("3");
                this.addRecord("4");
                this.addRecord("5");
                this.addRecord("0");
                this.addRecord("0");
                this.addRecord("0");
                this.addRecord("0");
                this.addRecord("0");
                this.addRecord("" + GameConfig.mode);
            }
        }
        catch(Exception ex)
        {
        }
    }

    public final String[] readAllRecords()
    {
        // Fixed at 21 slots: unused slots stay null, and a 22nd record overflows the array, after
        // which the catch returns the slots read so far.
        String arr[] = new String[21];
        int index = 0;
        try
        {
            // The enumeration is used only to count records; each value is fetched by id index +
            // 1, which assumes the ids run 1, 2, 3 without gaps.
            RecordEnumeration records = this.store.enumerateRecords(null, null, true);
            while(records.hasNextElement())
            {
                records.nextRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(this.store.getRecord(index + 1));
                arr[index] = new DataInputStream(bais).readUTF();
                index++;
            }
        }
        catch(Exception ex)
        {
        }

        return arr;
    }

    /**
     * recordId counts from 1; it is not an array slot. Failures are silently ignored.
     */
    public final void updateRecord(String value, int recordId)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(value);
            byte bytes[] = baos.toByteArray();
            this.store.setRecord(recordId, bytes, 0, bytes.length);
            baos.close();
            dos.flush();

        }
        catch(Exception ex)
        {
        }
    }

    private void addRecord(String value)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(value);
            byte buffer[] = baos.toByteArray();
            this.store.addRecord(buffer, 0, buffer.length);
            baos.close();
            dos.flush();
        }
        catch(Exception ex)
        {
        }
    }
}
