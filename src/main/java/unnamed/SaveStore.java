package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * initializes and manages the application savegame store.
 */
public final class SaveStore
{

  /**
   * name of the recordstore
   */
  private static String storeName;

  /**
   * opens the record store, creating it if it does not exist,
   * and adds the requested records if the record count differs.
   * @param name name of recordstore
   * @param records number of records
   */
  public static boolean initStore(String name, int records)
  {
    // Stays false if opening or adding fails, so callers then skip first-time initialisation.
    boolean result = false;

    try {
      // open or create record store
      RecordStore store = RecordStore.openRecordStore(name, true);

      // if the record count differs from the requested one, add the requested records
      if (records > 0 && records != store.getNumRecords())
      {
        // Appends records without deleting old ones, so a store with a different nonzero count
        // ends up with extra records.
        for (int i = 0; i < records; i++)
        {
          store.addRecord(new byte[1], 0, 1);
        }

        result = true;
      }

      // Not reached on an exception, leaving the store open in that case.
      store.closeRecordStore();
    }
    catch (RecordStoreException e) { }

    // store the store name
    storeName = name;
    
    return result;
  }

  /**
   * reads a record and returns its content as bytes.
   * @param  index  record index
   */
  public static byte[] readRecord(int index)
  {
    // Returned unchanged on any store error, which callers cannot tell from a stored one-byte
    // record.
    byte[] data = new byte[1];

    try
    {
      // open record store and read record
      RecordStore store = RecordStore.openRecordStore(storeName, true);
      // Record ids start at 1 in the record store, matching the slot numbering used by callers.
      data = store.getRecord(index);

      store.closeRecordStore();
    }
    catch (RecordStoreException e) { }
    
    return data;
  }

  /**
   * write a new value to a record.
   * @param  index  record index
   * @param  data   new data for the record
   */
  public static void writeRecord(int index, byte[] data)
  {
    try
    {
      // write record in record store
      RecordStore store = RecordStore.openRecordStore(storeName, true);
      // Failures are swallowed, so a failed write leaves the old record silently in place.
      store.setRecord(index, data, 0, data.length);

      store.closeRecordStore();
    }
    catch (RecordStoreException e) { }
  }
}
